// Stand-in of Minecraft 1.20.1 client.util.math.MatrixStack (class_4587): a stack of JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Only the position matrix is kept; the game's entries also hold a normal matrix that scale and
 * rotation update.
 */
public class class_4587 {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new Matrix4f());
    }

    public void method_22903() { // push
        stack.push(new Matrix4f(stack.peek()));
    }

    public void method_22909() { // pop
        stack.pop();
    }

    public Matrix4f peekMatrix() {
        return stack.peek();
    }

    public void method_46416(float x, float y, float z) { // translate
        stack.peek().translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) { // scale
        stack.peek().scale(x, y, z);
    }

    public void method_22907(Quaternionf rotation) { // multiply
        stack.peek().rotate(rotation);
    }
}
