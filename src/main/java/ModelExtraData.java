/**
 * Made (and dropped) by the model decoders for the newer format's extra section; it carries no
 * data.
 */
public class ModelExtraData {
}
