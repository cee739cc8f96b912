/*
 * Implements the TransformOps hook for log events by building a label from StringCipher output
 * plus the event's kind label and detail.
 */
package logging

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class LogProcessor : TransformOps {

    val logger: Logger = LoggerFactory.getLogger(LogProcessor::class.java)!!

    override fun transform(event: LogEvent): LogEvent {
        val label = StringCipher.decodeWithThreeKeys(
            "",
            (ThirdKeySeed.value() xor 0x26bf278c).toChar(),
            (ThirdKeySeed.value() xor 0x26bf2724).toChar(),
            (FirstKeySeed.value() xor 0x4199d289).toChar()
        ) + event.kind().label() + event.detail()
        // The same event object that came in is returned, with no changes.
        return event
    }
}
