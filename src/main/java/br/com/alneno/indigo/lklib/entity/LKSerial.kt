package br.com.alneno.indigo.lklib.entity

import java.security.InvalidParameterException
import java.util.Arrays

import org.apache.commons.codec.binary.Base32

/**
 * Class that contains the serial of a product.<br></br>
 * The serial bytes are encoded in Base32 and split into the following parts:
 *
 *  * Subsidiary (1 character)
 *  * Product Model (3 characters), according to [LKProductName]
 *  * Product Series (3 characters)
 *  * Batch Number (4 characters)
 *  * The paired unit number (3 characters)
 *  * Checksum or signature (2 characters)
 *
 */
class LKSerial(data: ByteArray) {
  /**
   * The serial unprocessed byte array.
   */
  var serialCode: ByteArray

  // Subsidiary
  val subsidiary: String

  // Product
  val product: LKProductName

  // Series
  val series: String

  // Batch Number
  val batchNumber: String

  // Unit Number
  val unitNumber: String

  /**
   * Checksum or signature part of the serial.
   */
  val checksumOrSignature: String

  /**
   * Equality and the hash both use the raw byte contents, so they stay consistent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LKSerial) return false

    return serialCode contentEquals other.serialCode
  }

  override fun hashCode(): Int {
    return serialCode.contentHashCode()
  }

  /**
   * Returns product serial raw value.
   */
  fun rawString(): String {
    return subsidiary + product.value + series + batchNumber + unitNumber + checksumOrSignature
  }

  /**
   * Returns product serial formatted.
   */
  override fun toString(): String {
    return subsidiary + "-" + product.value + "-" + series + "-" + batchNumber + "-" + unitNumber + "-" + checksumOrSignature
  }

  /**
   * Constructor that receives the bytes with serial number.
   * @param data serial bytes, at least 10 of them
   */
  init {
    // Base32 turns 10 bytes (80 bits) into 16 characters, and the substrings below read up to
    // index 16. Fewer bytes would make them fail.
    if (data.size < 10) {
      throw InvalidParameterException()
    }

    // The array is stored as is. Changing the caller's array later changes equals and hashCode.
    serialCode = data

    // Creates an instance of the class
    val base32 = Base32()

    // Sets the string value in base32
    val serial = base32.encodeAsString(serialCode)

    subsidiary = serial.substring(0, 1)
    val productCode = serial.substring(1, 4)
    // An unrecognised code maps to unknown instead of failing. rawString then prints "UNKNOWN" in
    // place of the three encoded characters.
    product = when (productCode) {
      "LKA" -> LKProductName.lk81
      "LKB" -> LKProductName.lk51
      "LKC" -> LKProductName.gates
      "LKF" -> LKProductName.lkBio
      "LKO" -> LKProductName.lkOne
      "LKP" -> LKProductName.lkPlus
      "APC" -> LKProductName.lkSmart
      "LKK" -> LKProductName.ttLock
      else -> LKProductName.unknown
    }
    series = serial.substring(4, 7)
    batchNumber = serial.substring(7, 11)
    unitNumber = serial.substring(11, 14)
    checksumOrSignature = serial.substring(14, 16)
  }
}
