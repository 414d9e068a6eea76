// Stand-in of Minecraft 1.20.1 server.network.ServerPlayNetworkHandler (class_3244): keeps the chat and action-bar messages sent to its player.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class class_3244 implements class_5629 {
    private final class_3222 player;
    private final List<class_2561> chat = new ArrayList<>();
    private final List<class_2561> actionBar = new ArrayList<>();
    private BiConsumer<class_2561, Boolean> listener;

    public class_3244(class_3222 player) {
        this.player = player;
    }

    @Override
    public class_3222 method_32311() { // getPlayer
        return player;
    }

    /** A chat line, or an action-bar line when overlay is set. */
    public void sendMessage(class_2561 message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
        if (listener != null) {
            listener.accept(message, overlay);
        }
    }

    public List<class_2561> getChat() {
        return chat;
    }

    public List<class_2561> getActionBar() {
        return actionBar;
    }

    public void setMessageListener(BiConsumer<class_2561, Boolean> listener) {
        this.listener = listener;
    }
}
