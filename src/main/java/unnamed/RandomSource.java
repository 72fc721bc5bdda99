/*
 * Lets subclasses supply a java.util.Random, to which nextInt delegates.
 */
package unnamed;

import java.util.Random;

/**
 * 伪随机数生成抽象
 */
public abstract class RandomSource extends RandomGenerator {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return this.getRandom().nextInt();
    }
}
