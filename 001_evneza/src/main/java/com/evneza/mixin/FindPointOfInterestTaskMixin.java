/*
 * Before findPathToPoi runs for a class_1646 in a server world, filters the candidate set it was
 * given, so the path search never sees the removed points. Entries of type field_39291 are judged
 * by ShopManager against the villager's method_5667 value. Other mobs and non-server worlds leave
 * the set untouched.
 */
package com.evneza.mixin;

import com.mojang.datafixers.util.Pair;
import com.evneza.manager.ShopManager;

import java.util.Set;

import net.minecraft.class_11;
import net.minecraft.class_1308;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_4096;
import net.minecraft.class_4158;
import net.minecraft.class_6880;
import net.minecraft.class_7477;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_4096.class)
public abstract class FindPointOfInterestTaskMixin {
    @Inject(method = "findPathToPoi", at = @At("HEAD"))
    private static void evneza$filterProtectedBeds(
            class_1308 entity,
            Set<Pair<class_6880<class_4158>, class_2338>> points,
            CallbackInfoReturnable<class_11> cir
    ) {
        if (!(entity instanceof class_1646 villager)) {
            return;
        }
        if (!(entity.method_37908() instanceof class_3218 world)) {
            return;
        }

        // Drop protected beds, and job sites near a registered flag (meeting points are kept)
        points.removeIf(point -> {
            class_6880<class_4158> type = point.getFirst();
            class_2338 pos = point.getSecond();
            if (type.method_40225(class_7477.field_39291)) {
                // A field_39291 entry returns here and is never tested against the flag rule
                // below.
                return ShopManager.INSTANCE.isBedProtectedFromVillager(world, pos, villager.method_5667());
            }
            // For example, a field_39292 point beside a flag survives, while any other type at
            // that spot is removed.
            return !type.method_40225(class_7477.field_39292)
                    && ShopManager.INSTANCE.isNearRegisteredFlagForJobSiteSuppression(world, pos);
        });
    }
}
