package util;

/** androidx.core.util.Consumer under the name that FontLoader uses. */
public interface ValueConsumer extends androidx.core.util.Consumer {
}
