package br.com.alneno.indigo.lklib.entity

// Class to store battery information obtained from the device.
class LKBattery(
  // Voltage at the moment
  var voltage: Short,

  // Battery level
  var level: Short,

  // Maximum voltage
  var maxVoltage: Short
)
