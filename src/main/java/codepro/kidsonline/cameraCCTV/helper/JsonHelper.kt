package codepro.kidsonline.cameraCCTV.helper

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

/**
 * ตัวช่วยในการแปลง Json ---> Object หรือ Object ---> Json
 * @property gson ตัวแปลง json
 */
object JsonHelper {

    /**
     * Built with no options, so it behaves like a plain Gson().
     */
    val gson: Gson = GsonBuilder().create()

    /**
     * เปลี่ยน Object เป็น Json String
     * @param obj ([T]) object ที่ต้องการเปลี่ยน
     * @return ([String]) json string
     */
    fun <T> saveObject(obj: T): String {
        return gson.toJson(obj)
    }

    /**
     * เปลี่ยน Json String เป็น Object
     * @param json ([String]) json string
     * @param clazz ([Class]) class ของ object
     * @return ([T]|[null]) object ที่ต้องการ null หากแปลงไม่ได้
     */
    fun <T> getObject(json: String, clazz: Class<T>): T? {
        // Blank input returns null without calling Gson.
        var result: T? = null
        try {
            if (json.isNotBlank())
                // Uses a fresh default Gson, which has the same settings as gson.
                result = Gson().fromJson(json, clazz)
        } catch (e: JsonSyntaxException) {
            // Only syntax errors are mapped to null. Other Gson exceptions still propagate.
            result = null
        }
        return result
    }

    /**
     * เปลี่ยน [List] ของ Object เป็น Json String
     * @param list ([List]) [List] ของ Object
     * @param clazz ([Class]) class ของ object
     * @return ([String]) json string
     */
    inline fun <reified T> saveList(list: List<T>,clazz: Class<T>): String {
        // Serialised as an array type, so a two-item list gives "[{...},{...}]".
        return gson.toJson(list.toTypedArray(),TypeToken.getArray(clazz).type)
    }

    /**
     * เปลี่ยน Json String เป็น [List] ของ Object
     * @param json ([String]) json string
     * @param clazz ([Class]) class ของ object
     * @return ([List]<[T]>) object ที่ต้องการ ในกรณีแปลงไม่ได้จะเป็น [ArrayList] ว่าง
     */
    fun <T> getList(json: String,clazz: Class<T>): List<T> {
        return try {
            if (json.isNotBlank())
                // Parses into an array, then copies it into a List. Blank input returns an empty
                // list.
                Gson().fromJson<Array<T>>(json,TypeToken.getArray(clazz).type).toList()
            else
                ArrayList()
        } catch (e: JsonSyntaxException) {
            ArrayList()
        }
    }

}
