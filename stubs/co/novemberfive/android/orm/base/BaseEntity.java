// Stand-in for the November Five ORM: the entity base type.
package co.novemberfive.android.orm.base;

/**
 * An interface, not a class: entities extend it without a constructor call
 * ({@code class PushNotification : BaseEntity}), and Kotlin reads {@code it.id}.
 */
public interface BaseEntity {
    String getId();
}
