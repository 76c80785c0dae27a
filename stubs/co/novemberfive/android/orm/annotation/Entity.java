// Stand-in for the ORM library: the entity annotation.
package co.novemberfive.android.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import co.novemberfive.android.orm.base.BaseRepository;

/** Names the repository class BaseDatabaseManager.getRepository builds for the entity. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
    Class<? extends BaseRepository> repositoryClass() default BaseRepository.class;
}
