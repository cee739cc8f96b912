package br.com.alneno.indigo.lklib.entity

// Class that contains informations about a custom device command
class LKDeviceCommand(
  // Unique name of the command
  var name: String,

  // Readable name of the command
  var readableName: String,

  // Type of the command
  var kind: String,

  // Payload of the command
  var payload: String
) : Cloneable {

  /**
   * Shallow copy: the clone shares the same String instances.
   */
  @Throws(CloneNotSupportedException::class)
  public override fun clone(): Any {
    return super.clone()
  }
}
