/**
 * Abstract LinkedNode subtype declaring reset, clear and flush hooks plus four int computations
 * over an AudioMixer; its constructor always throws an Error.
 */
public abstract class AbstractScorer extends LinkedNode {
    int counter;

    abstract void resetState();

    AbstractScorer() throws Throwable {
        throw new Error();
    }

    abstract int computeCost(AudioMixer mixer);

    abstract void clearBuffer();

    abstract int computeScore(AudioMixer mixer);

    abstract int computeWeight(AudioMixer mixer);

    abstract void flushPending();

    abstract int computeRank(AudioMixer mixer);
}
