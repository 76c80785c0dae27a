// Stand-in for the ORM library: the entity base type.
package co.novemberfive.android.orm.base;

/**
 * An interface, not a class: entities extend it without a constructor call
 * ({@code class PushNotification : BaseEntity}), and Kotlin reads {@code it.id}.
 */
public interface BaseEntity {
    String getId();
}
