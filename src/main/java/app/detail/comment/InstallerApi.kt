/*
 * Wraps the app's HTTP endpoints for collections, comments, game and emulator lists, news and gift
 * packs. Each call builds a URL or JSON body, fetches it through ApiClient and parses the body
 * with Gson into a result object. Each request and parse sits in a try block: exceptions are
 * printed and turned into an empty, null or failure result, so callers check the result instead of
 * catching errors. Most responses parse with the plain gson and a TypeToken subclass declared at
 * the bottom that keeps generic arguments. The two news calls first add their class to
 * registeredTypes and parse with the lazily built registeredTypesGson, whose factory routes only
 * those types to the j_2 adapter.
 */
package app.detail.comment

import android.net.Uri
import app.network.ApiClient
import app.user.LoginManager
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.CodeApiResult
import com.jaldevex.install.data.EmulatorPageData
import com.jaldevex.install.data.FindPageData
import com.jaldevex.install.data.GameCategoryItemData
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.data.GameCommentListData
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GamePageListData
import com.jaldevex.install.data.GiftPackKey
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.IntApiResult
import com.jaldevex.install.data.KeyValue
import com.jaldevex.install.data.NewsDetailPageData
import com.jaldevex.install.data.NewsListData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import e.c.b.w.n.j_2
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArraySet

object InstallerApi {

    /**
     * Plain Gson used by most calls; it is also the gson handed to the j_2 adapter for registered
     * types.
     */
    private val gson = Gson()
    // Types for which the lazily built Gson uses the j_2 adapter
    private val registeredTypes = CopyOnWriteArraySet<Type>()
    /**
     * Built on the first access of registeredTypesGson. Gson asks the factory once per type and
     * keeps the adapter it picks, so the registeredTypes check below only counts for types not yet
     * resolved. For unregistered types the factory returns null, and Gson falls back to its
     * default adapters.
     */
    private val lazyGson = lazy {
        GsonBuilder().registerTypeAdapterFactory(object : TypeAdapterFactory {
            override fun <T: Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
                if (registeredTypes.any { it == type.type }) {
                    // The plain gson field is passed here, not the factory's gson argument.
                    return j_2().g(true).a(InstallerApi.gson, type)
                }
                return null
            }
        }).create()
    }
    val registeredTypesGson get() = lazyGson.value
    /**
     * op 0 calls collectionadd and op 1 calls collectiondelete, with id sent as gid. Any other op
     * leaves the URL empty. An empty or missing body gives BoolApiResult false with the fixed
     * error message.
     */
    fun modifyCollection(token:String, type:Int, id:String, op:Int): BoolApiResult<*> {
        val url = when (op) {
            0 -> "https://api.apphub.example/installer/collectionadd?token=${token}&type=${type}&gid=${id}"
            1 -> "https://api.apphub.example/installer/collectiondelete?token=${token}&type=${type}&gid=${id}"
            else -> ""
        }
        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult<Any>(false, "网络连接错误")
            }
            // Parsed with the raw class, so the result's data carries no generic type information.
            return gson.fromJson(json, BoolApiResult::class.java)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return BoolApiResult<Any>(false, "网络连接错误")
    }

    /**
     * type=1 selects this list, and getFavoriteCollectionList asks the same endpoint with type=2.
     * Returns null on an empty body or on any exception.
     */
    fun getCollectionList(token: String): List<GameCollectItemData>? {
        val url = "https://api.apphub.example/installer/collectionlist?type=1&token=${token}"
        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return null
            }
            return gson.fromJson(json, GameCollectionListType().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Failures give BoolApiResult.empty() instead of null, so callers read the result rather than
     * null-checking it.
     */
    fun getCollectionStatus(token: String, type: Int, id: String): BoolApiResult<Int> {
        val url = "https://api.apphub.example/installer/collectionstatus?token=${token}&type=${type}&gid=${id}"
        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }
            return gson.fromJson(json, CollectionStatusType().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    /**
     * Posts a JSON body to the comments service, with conId set to gid, pageNo to page, pageSize
     * fixed at 10, and fixed appId 12 and style 1. For page 2 the body carries pageNo 2 and
     * pageSize 10.
     */
    fun getCommentList(gid: String, page:Int): IntApiResult<GameCommentListData> {
        val args = JsonObject().apply {
            addProperty("conId", gid)
            addProperty("pageNo", page)
            addProperty("pageSize", 10)
            addProperty("appId", 12)
            addProperty("style", 1)
        }
        try {
            val json = ApiClient.getInstance().postJson("https://comments.apphub.example/api/List", args.toString())
                .body()?.string()
            if (json.isNullOrEmpty()) {
                return IntApiResult.empty()
            }

            val data = gson.fromJson(json, CommentListType().type) as IntApiResult<GameCommentListData>
            // Each item in both list and hotList gets initIsLiked(gid) before the result is
            // returned. A null data, list or hotList is skipped.
            data.data?.run {
                list?.forEach { it.initIsLiked(gid) }
                hotList?.forEach { it.initIsLiked(gid) }
            }
            return data
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
        return IntApiResult.empty()
    }

    /**
     * url must not have a query string yet, because ?id= is appended directly: url .../detail with
     * gid 5 requests .../detail?id=5. Returns null, not an empty result, on failure.
     */
    fun getGameDetail(url:String, gid:String): BoolApiResult<GameDetailData>? {
        try {
            val json = ApiClient.getInstance().get(url + "?id=${gid}")
                .body()?.string()
            if (json.isNullOrEmpty()) {
                return null
            }
            return gson.fromJson(json, GameDetailType().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getFindPage(tid: String?, order: String, page: Int): FindPageData {
        try {
            // Uri.Builder encodes each parameter, and a null tid is sent as an empty tid value.
            val url = Uri.parse("https://api.apphub.example/installer/hjlistjson").buildUpon()
                .appendQueryParameter("tid", tid ?: "")
                .appendQueryParameter("order", order)
                .appendQueryParameter("page", page.toString())
                .build()

            val json = ApiClient.getInstance().get(url.toString())
                .body()?.string()
            if (json.isNullOrEmpty()) {
                // The failure result has both leading fields null, the fixed error message and
                // false.
                return FindPageData(null, null, "网络连接错误", false)
            }

            return gson.fromJson(json, FindPageData::class.java)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }

        return FindPageData(null, null, "网络连接错误", false)
    }

    fun getGamePageList(group: String, type: String, index: Int): BoolApiResult<GamePageListData> {
        val url = "https://api.apphub.example/installer/androidlist?group=${group}&type=${type}&page=${index}"
        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }

            return gson.fromJson(json, GamePageListType().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getGameCategoryList(groupId: String, page: Int): BoolApiResult<Array<GameCategoryItemData>> {
        // Built before the try, so a failure while parsing the URL reaches the caller; only the
        // request and parse are caught.
        val url = Uri.parse("https://api.apphub.example/installer/taglist").buildUpon()
                .appendQueryParameter("id", groupId)
                .appendQueryParameter("page", page.toString())
        try {
            val json = ApiClient.getInstance().get(url.build().toString())
                    .body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }

            return gson.fromJson(json, GameCategoryListType().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getEmulatorPage(id:String, index: Int): BoolApiResult<EmulatorPageData> {
        // The base URL already carries v=3, and appendQueryParameter adds after it: id 7 and index
        // 2 give emulist?v=3&clsid=7&page=2.
        val url = Uri.parse("https://api.apphub.example/installer/emulist?v=3").buildUpon()
            .appendQueryParameter("clsid", id)
            .appendQueryParameter("page", index.toString())
            .build().toString()
        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }

            return gson.fromJson(json, EmulatorPageType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    class EvaluationListType : TypeToken<BoolApiResult<List<HomeData.EvaluationData>>>()

    fun getEvaluationList(time: Long): BoolApiResult<List<HomeData.EvaluationData>> {
        try {
            // plus turns time into text, so 1000 requests indexpcajax?time=1000.
            val json = ApiClient.getInstance().get("https://api.apphub.example/installer/indexpcajax?time=".plus(time))
                .body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }
            return gson.fromJson(json, EvaluationListType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getNewsList(eid: String? = null): NewsListData {
        // Parameters are appended as raw text without encoding: eid abc gives
        // nid=3&eid=abc&num=10&v=5, and a null eid leaves eid= empty. Failures return the shared
        // NewsListData.EMPTY.
        val url = StringBuilder("https://api.apphub.example/feedearn/indexdatabynav?nid=3")
            .append("&eid=")
            .append(eid ?: "")
            .append("&num=10&v=5")

        try {
            val json = ApiClient.getInstance().get(url.toString()).body()?.string()
            if (json.isNullOrEmpty()) {
                return NewsListData.EMPTY
            }
            // Registration must come before the first registeredTypesGson access in the process, or at
            // least before this parse, so the j_2 adapter applies. The set ignores duplicates on
            // repeat calls, and the news requests' threads may add to it and read it at once.
            registeredTypes += NewsListData::class.java

            return registeredTypesGson.fromJson(json, NewsListData::class.java)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return NewsListData.EMPTY
    }

    /**
     * url must already hold a query string, because the token is attached after &. Parsing follows
     * getNewsList: NewsDetailPageData is registered just before the registeredTypesGson parse.
     */
    fun getNewsDetail(url: String, token: String): NewsDetailPageData? {
        try {
            val json = ApiClient.getInstance().get(url + "&token=${token}").body()?.string()
            if (json.isNullOrEmpty()) {
                return null
            }
            registeredTypes += NewsDetailPageData::class.java
            return registeredTypesGson.fromJson(json, NewsDetailPageData::class.java)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The array element type comes from GiftPackKeyListType, and failures give
     * BoolApiResult.empty().
     */
    fun getGiftPackKeys(token: String): BoolApiResult<Array<GiftPackKey>> {
        val url = "https://api.apphub.example/installer/mylibao?token=${token}"

        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }
            return gson.fromJson(json, GiftPackKeyListType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    fun getFavoriteCollectionList(token: String): List<GameCollectItemData>? {
        val url = "https://api.apphub.example/installer/collectionlist?type=2&token=${token}"

        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return null
            }
            return gson.fromJson(json, FavoriteCollectionListType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same request as a reply with replyId null, so no hfId goes into the body.
     */
    fun submitComment(gameId:String, title:String, content:String): CodeApiResult<Map<String, String>> {
        return submitCommentWithReply(gameId, title, content, null)
    }

    fun submitCommentWithReply(gameId: String, title: String, content: String, replyId:String?): CodeApiResult<Map<String, String>> {
        val args = JsonObject().apply {
            addProperty("appId", 12)
            addProperty("conId", gameId)
            addProperty("title", title)
            addProperty("content", content)
            // hfId is sent only for a non-null, non-empty replyId.
            if (!replyId.isNullOrEmpty()) {
                addProperty("hfId", replyId)
            }
            addProperty("platform", 4)
        }
        // Read before the try, so an exception here propagates instead of becoming
        // CodeApiResult.empty(). A non-empty token goes in the authorizationapp header; with an
        // empty token the post carries no extra header.
        val token = LoginManager.getLoginInfo().token

        try {
            val json = if (!token.isEmpty()) {
                ApiClient.getInstance().postJson("https://comments.apphub.example/api/Submit", args.toString(),
                KeyValue("authorizationapp", token)).body()?.string()
            }
            else {
                ApiClient.getInstance().postJson("https://comments.apphub.example/api/Submit", args.toString()).body()?.string()
            }
            if (json.isNullOrEmpty()) {
                return CodeApiResult.empty()
            }

            return gson.fromJson(json, CodeSubmitResultType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return CodeApiResult.empty()
    }

    /**
     * Posts type ding with the comment id, and the reply is parsed as CodeApiResult<Boolean>.
     */
    fun likeComment(commentId: String): CodeApiResult<Boolean> {
        val args = JsonObject().apply {
            addProperty("type", "ding")
            addProperty("commentId", commentId)
        }
        try {
            val json = ApiClient.getInstance().postJson("https://comments.apphub.example/api/DingCai", args.toString()).body()?.string()
            if (json.isNullOrEmpty()) {
                return CodeApiResult.empty()
            }
            return gson.fromJson(json, CommentLikeResultType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return CodeApiResult.empty()
    }

    fun drawGiftPack(giftPackId: String, token: String): BoolApiResult<String> {
        // token and giftPackId go into the query unencoded.
        val url = "https://api.apphub.example/installer/drawlibao?token=${token}&id=${giftPackId}"

        try {
            val json = ApiClient.getInstance().get(url).body()?.string()
            if (json.isNullOrEmpty()) {
                return BoolApiResult.empty()
            }
            return gson.fromJson(json, GiftPackDrawResultType().type)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
        return BoolApiResult.empty()
    }

    /**
     * Each TypeToken subclass captures a full generic type at runtime, so Gson parses nested
     * generic fields such as data into their declared classes instead of generic maps.
     */
    class GameCollectionListType : TypeToken<List<GameCollectItemData>>()
    class CollectionStatusType : TypeToken<BoolApiResult<Int>>()
    class GameDetailType : TypeToken<BoolApiResult<GameDetailData>>()
    class CommentListType : TypeToken<IntApiResult<GameCommentListData>>()
    class GameCategoryListType : TypeToken<BoolApiResult<@JvmSuppressWildcards Array<GameCategoryItemData>>>()

    class GamePageListType : TypeToken<BoolApiResult<GamePageListData>>()
    class EmulatorPageType : TypeToken<BoolApiResult<EmulatorPageData>>()
    class GiftPackKeyListType : TypeToken<BoolApiResult<@JvmSuppressWildcards Array<GiftPackKey>>>()
    /**
     * Captures the same type as GameCollectionListType and is used for the favorite list.
     */
    class FavoriteCollectionListType : TypeToken<List<GameCollectItemData>>()
    class CodeSubmitResultType : TypeToken<CodeApiResult<Map<String, String>>>()
    class CommentLikeResultType : TypeToken<CodeApiResult<Boolean>>()
    class GiftPackDrawResultType : TypeToken<BoolApiResult<String>>()
}
