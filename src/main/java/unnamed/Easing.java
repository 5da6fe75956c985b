/*
 * Declares four float easing variants (in, out, in-out, out-in) that share the same time, begin,
 * change and duration parameters.
 */
package unnamed;

public interface Easing {
    float easeIn(float time, float begin, float change, float duration);

    float easeOut(float time, float begin, float change, float duration);

    float easeInOut(float time, float begin, float change, float duration);

    float easeOutIn(float time, float begin, float change, float duration);
}
