/*
 * Declares an annotation with one string value that is kept in compiled class files but cannot be
 * read by reflection at run time.
 */
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Records the name a class, field or method had before it was renamed.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
public @interface ObfuscatedName {
	String value();
}
