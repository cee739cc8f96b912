/*
 * Central factory for command objects: each function calls one command constructor with its
 * arguments and returns the new instance. The return type is inferred from the expression body. As
 * a Kotlin object it holds no state, so calls can be made in any order and each call yields a
 * separate command.
 */
package br.com.alneno.indigo.lklib.commands

import br.com.alneno.indigo.lklib.commands.implementations.LKAddPermissionCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKCancelTimerCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKCheckTimerCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKCustomCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKDFUCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKEditCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKGetBatteryCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKLogRequestCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKRawConfigurationCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKRekeyCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKRemoteUnlockCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKRemoveFingerprintCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKRemovePermissionCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKResetConfigurationCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKScheduleTimerCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKSetTimeCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKSetTimezoneCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKSetupFingerprintCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKUnlockCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKValidateKeyCommand
import br.com.alneno.indigo.lklib.commands.implementations.LKVersionCommand
import br.com.alneno.indigo.lklib.entity.PermissionSettings
import br.com.alneno.indigo.lklib.network.LKSignCommandMessageRest

object LKCommandRepository {

    @JvmStatic
    fun createUnlockCommand(listener: LKUnlockCommand.Listener) = LKUnlockCommand(listener)

    /**
     * The permission settings and the listener are passed to the command as given, with no checks
     * here.
     */
    fun createAddPermissionCommand(permissionSettings : PermissionSettings, listener: LKAddPermissionCommand.Listener)= LKAddPermissionCommand(permissionSettings, listener)

    fun createCancelTimerCommand(listener: LKCancelTimerCommand.Listener)= LKCancelTimerCommand(listener)

    fun createCheckTimerCommand(listener: LKCheckTimerCommand.Listener)= LKCheckTimerCommand(listener)

    fun createCustomCommand(listener: LKCustomCommand.Listener)= LKCustomCommand(listener)

    fun createDFUCommand(listener: LKDFUCommand.Listener)= LKDFUCommand(listener)

    fun createEditCommand(listener: LKEditCommand.Listener)= LKEditCommand(listener)

    fun createGetBatteryCommand(listener: LKGetBatteryCommand.Listener)= LKGetBatteryCommand(listener)

    /**
     * Factory names do not always match the class: this one returns LKVersionCommand,
     * createResetCommand returns LKResetConfigurationCommand and createReKeyConfigurationCommand
     * returns LKRekeyCommand.
     */
    fun createGetVersionCommand(listener: LKVersionCommand.Listener) = LKVersionCommand(listener)

    fun createLogRequestCommand(listener: LKLogRequestCommand.Listener) = LKLogRequestCommand(listener)

    fun createRawConfigurationCommand(listener: LKRawConfigurationCommand.Listener) = LKRawConfigurationCommand(listener)

    /**
     * newKey reaches LKRekeyCommand with no length or content check in this factory.
     */
    fun createReKeyConfigurationCommand(newKey: ByteArray, listener: LKRekeyCommand.Listener) = LKRekeyCommand(newKey, listener)

    /**
     * Unlike the other factories, this one takes a LKSignCommandMessageRest.CommunicationCallback
     * instead of a Listener, the same interface the guest message provider adapts, plus the door
     * id.
     */
    fun createRemoteUnlockCommand(doorId: Int, callback: LKSignCommandMessageRest.CommunicationCallback) = LKRemoteUnlockCommand(doorId, callback)

    fun createRemoveFingerprintCommand(fingerprintId: Long, listener: LKRemoveFingerprintCommand.Listener) = LKRemoveFingerprintCommand(fingerprintId, listener)

    fun createRemovePermissionCommand(permissionSettings: PermissionSettings, listener: LKRemovePermissionCommand.Listener) = LKRemovePermissionCommand(permissionSettings, listener)

    fun createResetCommand(listener: LKResetConfigurationCommand.Listener) = LKResetConfigurationCommand(listener)

    /**
     * startTime and duration are forwarded without validation; their units and ranges are left to
     * LKScheduleTimerCommand.
     */
    fun createScheduleTimerCommand(startTime: Int, duration: Int, listener: LKScheduleTimerCommand.Listener) = LKScheduleTimerCommand(startTime, duration, listener)

    fun createSetTimeCommand(listener: LKSetTimeCommand.Listener) = LKSetTimeCommand(listener)

    fun createSetTimezoneCommand(listener: LKSetTimezoneCommand.Listener) = LKSetTimezoneCommand(listener)

    /**
     * Needs the fingerprint id and an initial ProcessCode step, both passed unchanged to
     * LKSetupFingerprintCommand.
     */
    fun createSetupFingerprintCommand(fingerprintId: Long, initCMD: LKSetupFingerprintCommand.ProcessCode, listener : LKSetupFingerprintCommand.Listener) = LKSetupFingerprintCommand(fingerprintId, initCMD, listener)

    /**
     * Like most factories here, this one takes only a listener.
     */
    fun createValidateKeyCommand(listener: LKValidateKeyCommand.Listener) = LKValidateKeyCommand(listener)

}
