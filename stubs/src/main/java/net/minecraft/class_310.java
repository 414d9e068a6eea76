// Stand-in of Minecraft 1.20.1 client.MinecraftClient: the player's view of the integrated server; it draws into a recording DrawContext.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.impl.client.rendering.EntityRendererRegistryImpl;

public class class_310 {
    private static class_310 instance;
    public class_638 field_1687; // world
    public final class_315 field_1690 = new class_315(); // options
    public class_746 field_1724; // player
    public class_437 field_1755; // currentScreen
    public class_636 field_1761; // interactionManager
    public class_239 field_1765; // crosshairTarget
    public final class_327 field_1772 = new class_327(); // textRenderer
    private final class_1060 textureManager = new class_1060();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private class_3222 serverPlayer;

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() { // getInstance
        return instance;
    }

    /** Joins the integrated server's world as its player. */
    public void joinWorld(class_3218 serverWorld, class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
        this.field_1687 = new class_638(serverWorld);
        this.field_1724 = new class_746(field_1687, serverPlayer);
        this.field_1761 = new class_636(() -> this.serverPlayer);
        field_1724.syncWith(serverPlayer);
    }

    public class_1060 method_1531() { // getTextureManager
        return textureManager;
    }

    public class_1041 method_22683() { // getWindow
        return window;
    }

    public void method_1507(class_437 screen) { // setScreen
        // Leaves the old screen without removed() and keeps null; Minecraft calls removed() and
        // opens the title screen when null comes with no world.
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public void execute(Runnable task) {
        // Always queues until the next tick; Minecraft runs the task at once when called on its
        // own thread outside other tasks.
        tasks.add(task);
    }

    /** One client tick: queued tasks, the player kept in step with the server, the crosshair target, END_CLIENT_TICK. */
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        if (field_1724 != null) {
            field_1724.syncWith(serverPlayer);
            field_1765 = findCrosshairTarget();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The nearest entity that can be hit along the look within three blocks, else the block looked at. */
    private class_239 findCrosshairTarget() {
        class_239 blockHit = field_1724.method_5745(4.5, 1.0F, false);
        class_243 eye = field_1724.method_33571();
        class_243 look = class_243.method_1030(field_1724.method_36455(), field_1724.method_36454());
        double reach = blockHit.method_17783() == class_239.class_240.field_1333 ? 3.0 : Math.min(3.0, Math.sqrt(eye.method_1025(blockHit.method_17784())));
        // Steps along the look 0.1 at a time with fixed survival reaches; Minecraft raycasts
        // entity boxes and extends reach in creative.
        for (double travelled = 0.0; travelled <= reach; travelled += 0.1) {
            class_243 point = eye.method_1019(look.method_1021(travelled));
            for (class_1297 entity : field_1687.method_8333(serverPlayer, new class_238(point, point).method_1014(0.05), class_1297::method_5863)) {
                return new class_3966(entity, point);
            }
        }
        return blockHit;
    }

    /** One frame: every entity's renderer, the HUD callbacks, then the open screen, all drawn into the returned context. */
    public class_332 render(int mouseX, int mouseY) {
        class_332 context = new class_332();
        if (field_1687 != null) {
            for (class_1297 entity : field_1687.method_27909()) {
                class_897<class_1297> renderer = rendererFor(entity);
                if (renderer != null) {
                    context.method_51448().method_22903();
                    renderer.method_3936(entity, entity.method_36454(), 1.0F, context.method_51448(), new class_4597() {
                    }, 15728880);
                    context.method_51448().method_22909();
                }
            }
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, 1.0F);
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 1.0F);
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<T> rendererFor(T entity) {
        return (class_897<T>) renderers.computeIfAbsent(entity.method_5864(), type -> {
            class_5617<?> factory = EntityRendererRegistryImpl.get(type);
            if (factory != null) {
                return factory.create(new class_5617.class_5618());
            }
            if (type == class_1299.field_6077) {
                return new class_963(new class_5617.class_5618());
            }
            return type == class_1299.field_17943 ? new class_4042(new class_5617.class_5618()) : null;
        });
    }
}
