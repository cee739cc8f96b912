package br.com.alneno.indigo.lklib.entity

/**
 * Enum class containing the product models and their codes in the serial.
 */
enum class LKProductName constructor(val value: String) {
  /**
   * The value is the three-character code at positions 1 to 3 of the Base32 serial.
   */
  lk81("LKA"),

  lk51("LKB"),

  lkBio("LKF"),

  lkPlus("LKP"),

  lkOne("LKO"),

  lkSmart("APC"),

  gates("LKC"),

  ttLock("LKK"),

  /**
   * Unknown model.
   */
  unknown("UNKNOWN"),
}
