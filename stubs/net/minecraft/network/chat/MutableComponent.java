// Stand-in for Minecraft's MutableComponent: the text alone, its style is not kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    public String getString() {
        return text;
    }
}
