package com.briterio.base.model.provider

import android.content.Context
import co.novemberfive.android.orm.annotation.Column
import co.novemberfive.android.orm.annotation.PrimaryKey
import co.novemberfive.android.orm.base.BaseEntity
import co.novemberfive.android.orm.base.BaseRepository
import co.novemberfive.android.serviceprovider.core.ServiceProvider
import co.novemberfive.android.serviceprovider.core.logging.LoggingService
import com.briterio.base.CoreApp
import com.briterio.base.model.api.Api
import com.briterio.base.model.database.DatabaseStorage
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import okhttp3.Request
import java.io.IOException
import java.lang.reflect.Type

/** A stored row that its callers know by id and name. */
abstract class ContentEntity : BaseEntity {
    @PrimaryKey
    @Column
    @SerializedName("id")
    var _id: String? = null

    @Column
    var name: String? = null

    override fun getId(): String = _id!!
}

/**
 * The content sync every resource shares: [sync] GETs `<api_url_v6><festival>/<edition>/<resource>?locale=<locale>`
 * (a JSON array of [T]) for the selected edition and replaces the rows of the current content
 * database with it in one transaction. A failed fetch keeps the stored rows.
 */
abstract class ContentDataProvider<T : BaseEntity>(private val entityClass: Class<T>, private val resource: String) : DataProvider() {

    protected val repository: BaseRepository<T> get() = DatabaseStorage.content(context).getRepository(entityClass)

    val all: List<T> get() = repository.findAll()

    private val metadata get() = DataProviders.from(context).get(ApiMetadataDataProvider::class.java)

    private val path get() = "${Api.festival(context)}/${Api.edition(context)}/$resource"

    /** For the selected edition and locale; 0: never. */
    protected val lastSync: Long get() = metadata.getLastSync(url(context, path))

    /** False when the fetch failed. */
    open fun sync(): Boolean {
        // The edition's path and database are fixed before the fetch, so a switch meanwhile can't mix them.
        val path = path
        val database = DatabaseStorage.content(context)
        val items: List<T> = try {
            fetch(context, path, TypeToken.getParameterized(List::class.java, entityClass).type)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log("sync $path failed: $e")
            return false
        }
        val repository = database.getRepository(entityClass)
        // The ORM creates a table on first use and never inside a transaction: use it first.
        repository.select().first()
        with(database.writableDatabase) {
            beginTransaction()
            try {
                val rows = keep(items, repository)
                repository.deleteAll()
                repository.addOrReplaceAll(rows)
                setTransactionSuccessful()
            } finally {
                endTransaction()
            }
        }
        metadata.setLastSync(url(context, path), System.currentTimeMillis())
        return true
    }

    /** What a resource keeps of its stored rows (in [stored], the database being replaced) in the fetched ones; runs in the replacing transaction. */
    protected open fun keep(items: List<T>, stored: BaseRepository<T>): List<T> = items

    fun deleteAll() {
        repository.deleteAll()
    }

    companion object {
        private fun url(context: Context, path: String) =
            "${CoreApp.from(context).apiUrl}$path?locale=${CoreApp.from(context).currentLocale}"

        /** GETs [path] as [sync] does, parsed as [type]; throws when that fails. */
        @JvmStatic
        fun <R> fetch(context: Context, path: String, type: Type): R {
            val url = url(context, path)
            Api.getOkHttpClient(context).newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("GET $url: ${response.code}")
                return Api.getGson().fromJson<R>(response.body!!.charStream(), type) ?: throw IOException("GET $url: empty body")
            }
        }
    }
}
