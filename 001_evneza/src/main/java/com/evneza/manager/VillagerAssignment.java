/*
 * Holds one villager's visit to the flag at flagPos: its current phase, the table and seat it
 * uses, queue timing, the order it wants, and its progress along an attraction route. Every field
 * except flagPos is public and mutable, so other code drives the visit by updating the record in
 * place.
 */
package com.evneza.manager;

import com.evneza.util.WorldPos;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public class VillagerAssignment {
    public enum State {
        ROUTING_IN,    // 进场路由中
        WAITING_SLOT,  // 排队中：站在排队点
        MOVING,        // 走向桌子站位
        WAITING_ITEM,  // 等待货物摆上桌
        EATING,        // 吃饭中
        LEAVING,       // 离开中
        ROUTING_OUT    // 离场路由中
    }

    public final WorldPos flagPos;
    public WorldPos tablePos;
    /**
     * A new assignment starts in WAITING_SLOT, not ROUTING_IN.
     */
    public State state = State.WAITING_SLOT;
    public class_2338 standPoint;
    public class_2338 queuePoint; // 排队点：WAITING_SLOT 时在这里等
    public long queueSequence;    // 排队顺序号
    public int nextTableCheckTick; // 下次检查可用桌子的游戏刻
    public int queueSettleUntilTick; // 刚进入排队时的缓冲窗口结束刻
    public int nextPathRefreshTick; // 下次刷新寻路的游戏刻
    public int departureGraceTicks; // 离开时的宽限刻数
    public int timer;
    public class_1792 requestedFood;
    /**
     * -1 means no food slot has been claimed yet.
     */
    public int claimedSlot = -1;
    public boolean specialOrder;
    public boolean premiumSpecialOrder;
    public boolean automaticRandomOrder;
    public boolean framedRandomOrder;
    public boolean speedFiveStarGuaranteed;
    public boolean foxChefRollAttempted; // 狐狸厨师技能每只顾客只尝试一次
    public boolean dogBrewerRollAttempted; // 狗酿造师技能每只顾客只尝试一次
    public boolean followAssistantMeal;
    public int followMealTimer;
    public boolean followMealWaitingLineShown;
    public class_2561 previousCustomName;
    public boolean previousCustomNameVisible;
    public class_2338 attractionOrigin;
    public List<WorldPos> attractionRoute;
    public int attractionRouteIndex;
    public int attractionRouteTimer;
    public int attractionPathCheckTick;
    public class_2338 attractionPathTarget;
    // 用于检测寻路停滞
    public double attractionLastDistanceSq = Double.MAX_VALUE;
    public int attractionStalledChecks;

    public VillagerAssignment(WorldPos flagPos) { this.flagPos = flagPos; }
}
