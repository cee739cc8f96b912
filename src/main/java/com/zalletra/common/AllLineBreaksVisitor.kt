package com.zalletra.common

import org.commonmark.node.HardLineBreak
import org.commonmark.node.SoftLineBreak
import ru.noties.markwon.SpannableBuilder
import ru.noties.markwon.SpannableConfiguration
import ru.noties.markwon.renderer.SpannableMarkdownVisitor

/**
 * Renders every line break of the source as a new line, as the texts are written for display
 * line by line (markdown would join soft breaks into one line).
 */
class AllLineBreaksVisitor(configuration: SpannableConfiguration, builder: SpannableBuilder) : SpannableMarkdownVisitor(configuration, builder) {
    override fun visit(softLineBreak: SoftLineBreak) {
        visit(HardLineBreak())
    }
}
