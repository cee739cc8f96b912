package br.com.alneno.indigo.lklib.entity

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Collections

// Class that contains all information about a lock device, whether it is tuned in or out of range.
class LKCommDevice(
  // Serial code in byte array form
  var serial: ByteArray
) : Cloneable, Parcelable {

  // Bluetooth device for communication
  var device: BluetoothDevice? = null

  // Encryption key for this device
  var key: ByteArray? = null

  // Admin key for this device
  var adminKey: ByteArray? = null

  // Here we store up to 100 rssi values in order to calculate an average.
  private val _rssi =
      Collections.synchronizedList(ArrayList<Int>(100))

  /**
   * Counts the samples skipped since the last stored one and is reset to 0 after each store.
   */
  private var _ignoredRssis = 0

  // Returns the calculated average of rssi.
  @get:Synchronized
  @set:Synchronized
  var rssi: Int
    get() {
      // The samples are summed first and the total is divided by the count. An empty list
      // returns 0.
      var rssi = 0
      for (r in _rssi) {
        rssi += r
      }
      return if (_rssi.isEmpty()) 0 else rssi / _rssi.size
    }
    set(rssi) {

      // Only every 11th rssi value is taken; the ones in between are ignored.
      var ignoredRssis = this._ignoredRssis
      // The first 10 calls after a reset are dropped, so only the 11th value is stored.
      if (ignoredRssis < 10) {
        this._ignoredRssis = ++ignoredRssis
        return
      }

      // We keep a maximum of 100 rssi values in the queue.
      if (_rssi.size == 100) {
        // Drops the oldest sample so the list holds the latest 100 in arrival order.
        _rssi.removeAt(0)
      }

      // Add to the average stack for calculation.
      _rssi.add(rssi)

      // Start counting the ignored rssi values again.
      this._ignoredRssis = 0
    }

  // Device id
  var id = 0

  // Device name
  var name: String? = null

  // Kind of device
  var kind: String? = null

  // Latitude actual position of the device
  var latitude = 0.0

  // Longitude actual position of the device
  var longitude = 0.0

  // Device operation mode
  var operationMode = 0

  // Device mode
  var readerMode: String? = null

  // True if the device has logs pending to be synced
  var hasLogsToSync = false

  // Firmware version
  var firmwareVersion: String? = null

  // Information is the device settled in time
  var isTimeSettled = false

  // Status of the invert touch key sensor
  var invertSwitch = false

  // Status of the touch key sensor
  var disableTouch = false

  // Duration of the lock actuator
  var unlockDuration: Int = 0

  // Device roll count
  var rollCount: ByteArray? = null

  // True if device is in DFU mode.
  var isInDFUMode = false

  var commandData: ByteArray? = null

  /**
   * Shallow copy: the clone shares the same serial, key arrays and rssi list.
   */
  public override fun clone(): Any {
    return super.clone()
  }

  override fun describeContents(): Int {
    return 0
  }

  /**
   * Only the serial is written, so a parcelled device comes back with every other field at its
   * default.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeByteArray(serial)
  }

  companion object CREATOR : Parcelable.Creator<LKCommDevice> {
    override fun createFromParcel(parcel: Parcel): LKCommDevice = LKCommDevice(parcel.createByteArray()!!)

    override fun newArray(size: Int): Array<LKCommDevice?> = arrayOfNulls(size)
  }

}
