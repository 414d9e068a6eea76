// Stand-in of Minecraft 1.20.1 entity.ai.pathing.Path (class_11): the nodes of a straight line to the target.
package net.minecraft;

import java.util.List;

public final class class_11 {
    private final List<class_9> nodes;
    private final class_2338 target;
    private final boolean reachesTarget;
    private int currentNodeIndex;

    public class_11(List<class_9> nodes, class_2338 target, boolean reachesTarget) {
        this.nodes = nodes;
        this.target = target;
        this.reachesTarget = reachesTarget;
    }

    public int method_38() { // getLength
        return nodes.size();
    }

    public class_9 method_40(int index) { // getNode
        return nodes.get(index);
    }

    public int method_39() { // getCurrentNodeIndex
        return currentNodeIndex;
    }

    public void method_42(int index) { // setCurrentNodeIndex
        currentNodeIndex = index;
    }

    public boolean method_46() { // isFinished
        return currentNodeIndex >= nodes.size();
    }

    public class_2338 method_48() { // getTarget
        return target;
    }

    public boolean method_21655() { // reachesTarget
        return reachesTarget;
    }
}
