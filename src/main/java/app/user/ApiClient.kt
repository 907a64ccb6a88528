/*
 * Posts form parameters to one user-service endpoint through the shared HTTP client and parses the
 * JSON reply into an IntApiResult whose type argument is chosen at run time. request wraps the
 * caller's class in an IntApiResultType so Gson can fill the generic payload despite erasure. An
 * absent body, or any IO, JSON or state error, returns a fallback result with code 0 and a fixed
 * message instead of throwing.
 */
package app.user

import app.network.ApiClient as HttpClient
import com.jaldevex.install.data.IntApiResult
import com.google.gson.JsonParseException
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object ApiClient {
    val gson: Gson = Gson()

    fun <T> request(
        params: Map<String, String>,
        clazz: Class<T>,
        gson: Gson = this.gson
    ): IntApiResult<T> {
        return try {
            val body = HttpClient.getInstance()
                .postForm("https://user.service.example/api.html", params)
                .body()
                ?.string()
            if (body != null) {
                gson.fromJson<IntApiResult<T>>(body, IntApiResultType(clazz))
            } else {
                IntApiResult(0, "网络连接错误")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            IntApiResult(0, "网络连接错误")
        } catch (e: JsonParseException) {
            e.printStackTrace()
            IntApiResult(0, "网络连接错误")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            IntApiResult(0, "网络连接错误")
        }
    }

    /**
     * Describes IntApiResult<elementClass> to Gson by hand, with no owner type.
     */
    class IntApiResultType(val elementClass: Class<*>) : ParameterizedType {
        override fun getOwnerType(): Type? {
            return null
        }

        override fun getRawType(): Type {
            return IntApiResult::class.java
        }

        override fun getActualTypeArguments(): Array<Type> {
            return arrayOf(elementClass)
        }
    }
}
