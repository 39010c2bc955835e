/*
 * Converts Java objects to JSON text and back by reflection on top of org.json. toJson goes
 * through objectToJson, which picks a helper by runtime type (custom object, collection, map,
 * array); each helper calls objectToJson again for every field, element or entry. fromJson goes
 * through createObject, which picks a builder by target class and recurses per field, element or
 * map entry, reading generic type arguments from the declaring Field for collections and maps.
 * Errors are logged and swallowed, so a failed part comes back as null, a zero default or a partly
 * filled container instead of an exception. A separate static path, getJsonFromBundle with wrap,
 * turns an Android Bundle into a JSONObject.
 */
package com.fendabex.adiscope.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fendabex.adiscope.core.analytics.AnalyticsReporter;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Nson {
    /**
     * Log tag shared by logd and loge: the fully qualified class name.
     */
    private static String TAG = Nson.class.getName();
    /**
     * Gates logd only; loge writes whatever this flag says.
     */
    private boolean isDebugMode = false;

    public Nson() {
    }

    public Nson(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    /**
     * A null object gives the four-character text "null".
     */
    public String toJson(Object object) {
        return objectToJson(object, null);
    }

    /**
     * Returns null instead of throwing when the text cannot be parsed or the class is not handled,
     * so callers must check the result.
     */
    public <T> T fromJson(String jsonString, Class<T> classOfT) {
        return createObject(classOfT, jsonString, null);
    }

    /**
     * fieldName is only used in error logs; when empty it falls back to the runtime class name so
     * the log still names something.
     */
    private String objectToJson(Object object, String fieldName) {
        String json = "null";

        if (object == null) {
            return json;
        }

        if (TextUtils.isEmpty(fieldName)) {
            fieldName = object.getClass().getName();
        }

        try {
            if (object.getClass().isPrimitive()) {
                json = object.toString();
            } else if (object instanceof JSONObject) {
                // A JSONObject is written as its own compact text, not reflected field by field.
                json = object.toString();
            } else if (Util.isCustomObject(object.getClass()) && !(object instanceof Collection)
                    && !(object instanceof Map) && !(object instanceof JSONArray) && !(object instanceof Enum)) {
                // The branch order matters: isCustomObject also accepts JSONArray, android types
                // and any app class that implements Collection or Map or is an enum, so those are
                // excluded here to reach their own branches below.
                json = customObjectToJson(object);
            } else if (object instanceof Collection) {
                json = collectionToJson(object, fieldName);
            } else if (object instanceof Map) {
                json = mapToJson(object, fieldName);
            } else if (object.getClass().isArray()) {
                // Arrays never match the custom test above because isCustomObject rejects class
                // names starting with "[".
                json = arrayToJson(object, fieldName);
            } else if (object instanceof String || object instanceof Enum) {
                // Quoted and escaped as a JSON string. Enum constants are written by their text.
                json = JSONObject.quote(object.toString());
            } else if (object instanceof Character) {
                // A Character is wrapped in double quotes, e.g. 'a' becomes "a".
                json = "\"" + object + "\"";
            } else {
                // Boxed numbers and booleans land here and are written unquoted, e.g. Integer 5
                // becomes 5 and Boolean true becomes true.
                json = object.toString();
            }

        } catch (Throwable tr) {
            // A helper that throws never assigns json, so the value is written as null and the
            // enclosing object or array is still completed.
            loge("Nson.objectToJson exception. FIELD:'" + fieldName + "' : " + tr);
        }

        return json;
    }

    /**
     * Writes each non-static, non-final field, inherited ones included, as "name":value. Example:
     * a class with int a = 1 and String b = "x" gives {"a":1,"b":"x"}, the int being boxed by
     * field.get and written by the last branch of objectToJson.
     */
    private String customObjectToJson(Object object) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        List<Field> fieldList = getAllFields(new ArrayList<Field>(), object.getClass());

        for (Field field : fieldList) {

            if (!Util.isValidField(field)) {
                continue;
            }

            builder.append("\"");
            builder.append(field.getName());
            builder.append("\"");
            builder.append(":");

            // The current accessibility flag is kept so it can be put back once the private field
            // has been read.
            boolean beforeChangeState = field.isAccessible();

            field.setAccessible(true);

            try {
                builder.append(objectToJson(field.get(object), field.getName()));
                builder.append(",");
            } catch (Throwable tr) {
                loge("Nson.customObjectToJson exception. FIELD:'" + field.getName() + "', exception: " + tr);
            }

            field.setAccessible(beforeChangeState);
        }

        // Drops the comma left after the last field; with no written fields the last character is
        // "{" so nothing is removed and the result is "{}".
        builder = Util.removeRightComma(builder);
        builder.append("}");

        return builder.toString();
    }

    /**
     * Elements are written in the collection's iteration order; an empty collection gives "[]".
     */
    private String collectionToJson(Object object, String fieldName) {
        StringBuilder builder = new StringBuilder();

        builder.append("[");

        Collection collection = (Collection) object;
        Iterator iterator = collection.iterator();

        while (iterator.hasNext()) {
            builder.append(objectToJson(iterator.next(), fieldName));
            builder.append(",");
        }

        builder = Util.removeRightComma(builder);

        builder.append("]");

        return builder.toString();
    }

    /**
     * Keys are written by toString inside quotes, so a Map with key 1 and value "a" gives
     * {"1":"a"}; the order follows the map's entry set.
     */
    private String mapToJson(Object object, String fieldName) {
        StringBuilder builder = new StringBuilder();

        builder.append("{");
                Map<?, ?> collection = (Map<?, ?>) object;
        Set<?> entrys = collection.entrySet();
        Iterator<?> iterator = entrys.iterator();

        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();

            builder.append("\"");
            builder.append(entry.getKey().toString());
            builder.append("\"");
            builder.append(":");

            builder.append(objectToJson(entry.getValue(), fieldName));
            builder.append(",");
        }

        builder = Util.removeRightComma(builder);

        builder.append("}");


        return builder.toString();
    }

    /**
     * Array.get boxes primitive elements, so int[]{1, 2} becomes [1,2] through the boxed-number
     * branch of objectToJson.
     */
    private String arrayToJson(Object object, String fieldName) {
        StringBuilder builder = new StringBuilder();

        builder.append("[");

        int length = Array.getLength(object);

        for (int i = 0; i < length; ++i) {
            builder.append(objectToJson(Array.get(object, i), fieldName));
            builder.append(",");
        }

        builder = Util.removeRightComma(builder);

        builder.append("]");

        return builder.toString();
    }

    /**
     * The branch order matters: JSONObject is matched before the java.lang test, and boxed types
     * and String are matched before arrays. java.util types such as ArrayList or HashMap fail
     * isCustomObject, so they reach the Collection and Map branches, which need field to read
     * their type arguments; nested element calls pass null.
     */
    private <T> T createObject(Class<T> classOfT, String jsonString, Field field) {
        Object object = null;
        String className = classOfT.getName();

        // Only logged when the instance was built in debug mode.
        logd("createObject className : " + className + ", JsonString : " + jsonString);

        try {
            if (classOfT.isPrimitive()) {
                object = createPrimitiveObject(classOfT, jsonString);
            } else if (classOfT == JSONObject.class) {
                object = new JSONObject(jsonString);
            } else if (className.startsWith("java.lang")) {
                object = createJavaLangObject(classOfT, jsonString);
            } else if (classOfT.isArray()) {
                object = createArrayObject(classOfT, jsonString);
            } else if (Util.isCustomObject(classOfT)) {
                object = createCustomObject(classOfT, jsonString);
            } else if (Collection.class.isAssignableFrom(classOfT)) {
                object = createCollectionObject(jsonString, field);
            } else if (Map.class.isAssignableFrom(classOfT)) {
                object = createMapObject(jsonString, null, field);
            } else {
                loge("Nson.createObject unsupported type : " + className);
            }
        } catch (Throwable tr) {
            loge("Nson.createObject exception : " + tr);
        }

        return (T) object;
    }

    /**
     * Unlike the boxed path, a parse failure gives the type's zero or false rather than null.
     * Example: "3.5" for int makes Integer.valueOf throw, so 0 is returned. char and byte fall to
     * the default and give null.
     */
    private Object createPrimitiveObject(final Class classOfT, final String jsonString) {
        Object object = null;

        final String className = classOfT.getName();

        switch (className) {
            case "short":
                try {
                    object = Short.valueOf(jsonString);
                } catch (Throwable tr) {
                    loge("Nson.createPrimitiveObject exception : " + tr);
                    object = (short) 0;
                }
                break;
            case "int":
                try {
                    object = Integer.valueOf(jsonString);
                } catch (Throwable tr) {
                    loge("Nson.createPrimitiveObject exception : " + tr);
                    object = 0;
                }
                break;
            case "long":
                try {
                    object = Long.valueOf(jsonString);
                } catch (Throwable tr) {
                    loge("Nson.createPrimitiveObject exception : " + tr);
                    object = 0L;
                }
                break;
            case "float":
                try {
                    object = Float.valueOf(jsonString);
                } catch (Throwable tr) {
                    loge("Nson.createPrimitiveObject exception : " + tr);
                    object = 0f;
                }
                break;
            case "double":
                try {
                    object = Double.valueOf(jsonString);
                } catch (Throwable tr) {
                    loge("Nson.createPrimitiveObject exception : " + tr);
                    object = 0D;
                }
                break;
            case "boolean":
                try {
                    object = Boolean.valueOf(jsonString);
                } catch (Throwable tr) {
                    loge("Nson.createPrimitiveObject exception : " + tr);
                    object = false;
                }
                break;
            default:
                break;
        }

        return object;
    }


    /**
     * Starts as the raw text so a String target is returned unchanged. Example: "12" for Integer
     * gives 12; "abc" for Integer throws, is logged and gives null. Other java.lang classes such
     * as Character or Object are logged and give null.
     */
    private Object createJavaLangObject(Class classOfT, String jsonString) {
        Object object = jsonString;

        try {
            switch (classOfT.getName()) {
                case "java.lang.Short":
                    object = Short.valueOf(jsonString);
                    break;
                case "java.lang.Integer":
                    object = Integer.valueOf(jsonString);
                    break;
                case "java.lang.Long":
                    object = Long.valueOf(jsonString);
                    break;
                case "java.lang.Float":
                    object = Float.valueOf(jsonString);
                    break;
                case "java.lang.Double":
                    object = Double.valueOf(jsonString);
                    break;
                case "java.lang.Boolean":
                    object = Boolean.valueOf(jsonString);
                    break;
                case "java.lang.String":
                    break;
                default:
                    loge("Nson.createJavaLangObject unsupported type : " + classOfT.getName());
                    object = null;
                    break;
            }
        } catch (Throwable tr) {
            loge("Nson.createJavaLangObject exception : " + tr);
            object = null;
        }

        return object;
    }

    /**
     * Parses the text as a JSONArray and picks the element conversion from the JVM array class
     * name. Object arrays have names starting "[L", so "[Ljava" selects String and boxed arrays;
     * primitive codes and app-class arrays fall to the second switch.
     */
    private Object createArrayObject(Class classOfT, String jsonString) {
        Object object = null;
        String className = classOfT.getName();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);

            if (className.startsWith("[Ljava")) {
                switch (className) {
                    case "[Ljava.lang.String;":
                        String[] stringObjectArray = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            stringObjectArray[i] = new String(jsonArray.getString(i));
                        }

                        return stringObjectArray;
                    case "[Ljava.lang.Short;":
                        Short[] shortObjectArray = new Short[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getInt truncates a fractional number, and the cast to short wraps
                            // values outside its range, e.g. 70000 becomes 4464.
                            shortObjectArray[i] = new Short((short) jsonArray.getInt(i));
                        }

                        return shortObjectArray;
                    case "[Ljava.lang.Integer;":
                        Integer[] integerObjectArray = new Integer[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            integerObjectArray[i] = new Integer(jsonArray.getInt(i));
                        }

                        return integerObjectArray;
                    case "[Ljava.lang.Long;":
                        Long[] longObjectArray = new Long[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            longObjectArray[i] = new Long(jsonArray.getLong(i));
                        }

                        return longObjectArray;
                    case "[Ljava.lang.Float;":
                        Float[] floatObjectArray = new Float[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Read as double and narrowed to float, so precision beyond float is
                            // lost.
                            floatObjectArray[i] = new Float(jsonArray.getDouble(i));
                        }

                        return floatObjectArray;
                    case "[Ljava.lang.Double;":
                        Double[] doubleObjectArray = new Double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            doubleObjectArray[i] = new Double((double) jsonArray.getDouble(i));
                        }

                        return doubleObjectArray;
                    case "[Ljava.lang.Boolean;":
                        Boolean[] booleanObjectArray = new Boolean[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            booleanObjectArray[i] = new Boolean(jsonArray.getBoolean(i));
                        }

                        return booleanObjectArray;
                    default:
                        loge("Nson.createArrayObject unsupported type : " + className);
                        break;
                }
            } else {
                switch (className) {
                    case "[S":
                        short[] shortPrimitiveObjectArray = new short[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Same truncation and wrap-around as the boxed Short case.
                            shortPrimitiveObjectArray[i] = (short) jsonArray.getInt(i);
                        }

                        return shortPrimitiveObjectArray;
                    case "[I":
                        int[] integerPrimitiveObjectArray = new int[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            integerPrimitiveObjectArray[i] = jsonArray.getInt(i);
                        }

                        return integerPrimitiveObjectArray;
                    case "[J":
                        long[] longPrimitiveObjectArray = new long[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            longPrimitiveObjectArray[i] = jsonArray.getLong(i);
                        }

                        return longPrimitiveObjectArray;
                    case "[F":
                        float[] floatPrimitiveObjectArray = new float[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            floatPrimitiveObjectArray[i] = (float)jsonArray.getDouble(i);
                        }

                        return floatPrimitiveObjectArray;
                    case "[D":
                        double[] doublePrimitiveObjectArray = new double[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            doublePrimitiveObjectArray[i] = jsonArray.getDouble(i);
                        }

                        return doublePrimitiveObjectArray;
                    case "[Z":
                        boolean[] booleanPrimitiveObjectArray = new boolean[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            booleanPrimitiveObjectArray[i] = jsonArray.getBoolean(i);
                        }

                        return booleanPrimitiveObjectArray;
                    default:
                        // Every other array class, e.g. one whose name starts "[Lcom", is treated
                        // as an array of custom objects; each element's JSON text is built through
                        // createCustomObject, and an element that fails becomes a null entry.
                        Object[] customObjectArray = (Object[]) Array.newInstance(classOfT.getComponentType(), jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            customObjectArray[i] = createCustomObject(classOfT.getComponentType(), jsonArray.get(i).toString());
                        }
                        return customObjectArray;
                }
            }
        } catch (Throwable tr) {
            loge("Nson.createArrayObject exception : " + tr);
        }

        // Still null here, so unsupported element types and parse errors return null.
        return object;
    }

    @SuppressWarnings("unchecked")
    private Object newSafeInstance(Class classOfT) {
        Object object = null;
        Class<?> parent = classOfT.getDeclaringClass();

        try {
            if (parent != null) { // nested class
                Constructor<?> constructor = null;
                boolean isStatic = Modifier.isStatic(classOfT.getModifiers());
                Constructor<?>[] constructors = classOfT.getDeclaredConstructors();

                // a non-static inner class takes its enclosing instance as the only parameter
                int parameterLength = isStatic ? 0 : 1;

                for (final Constructor<?> candidate : constructors) {
                    if (candidate.getGenericParameterTypes().length == parameterLength) {
                        constructor = candidate;
                        break;
                    }
                }

                if (constructor == null) {
                    loge("Nson.newSafeInstance " + classOfT.getName() + " hasn't default constructor.");
                    return null;
                }

                // Needed so private constructors of nested classes can be invoked.
                constructor.setAccessible(true);

                object = parameterLength == 0 ? constructor.newInstance() : constructor.newInstance(parent.newInstance());
            } else { // top-level class
                object = classOfT.newInstance();
            }
        } catch (Throwable tr) {
            loge("Nson.newSafeInstance exception occurred when create instance " + classOfT.getName() + ". " + tr.toString());
        }

        // Also reached after an exception above, so every failure path ends with this log.
        if (object == null) {
            loge("Nson.newSafeInstance failed to create instance : " + classOfT.getName());
        }

        return object;
    }

    /**
     * The instance is made first, so fields missing from the JSON or set to JSON null keep their
     * initializer values. Example: {"a":2} into a class with int a = 0 and String b = "x" sets a
     * to 2 and leaves b as "x". Any exception discards the whole object and returns null.
     */
    private Object createCustomObject(Class classOfT, String jsonString) {
        JSONObject jsonObject = null;
        Object object = newSafeInstance(classOfT);

        if (object == null) {
            return null;
        }

        try {
            jsonObject = new JSONObject(jsonString);

            List<Field> fieldList = getAllFields(new ArrayList<Field>(), classOfT);

            for (final Field field : fieldList) {
                final String key = field.getName();

                if (!Util.isValidField(field)) {
                    continue;
                }

                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    // Nested objects and arrays are passed down as their JSON text and parsed
                    // again one level lower; strings are passed without quotes, which is what
                    // createJavaLangObject expects. The field is passed so collection and map
                    // fields can read their type arguments.
                    Object value = createObject(field.getType(), jsonObject.get(key).toString(), field);

                    // Lets private fields be written.
                    field.setAccessible(true);
                    field.set(object, value);
                }
            }
        } catch (Throwable tr) {
            loge("Nson.createCustomObject exception : " + tr);
            object = null;
        }

        return object;
    }

    /**
     * Returns a LinkedHashSet for a Set field and an ArrayList for any other Collection subtype the
     * field declares.
     */
    private Object createCollectionObject(String jsonString, Field field) {
        Collection<Object> list = field != null && Set.class.isAssignableFrom(field.getType())
                ? new LinkedHashSet<Object>() : new ArrayList<Object>();
        // With no field there are no type arguments to read, so a Collection asked for directly
        // through fromJson comes back empty.
        if (field != null) {
            try {
                // Only the first type argument is used and it must be a plain Class; a nested one
                // such as List<List<String>> fails the cast, is logged, and an empty collection is
                // returned.
                ParameterizedType listType = (ParameterizedType) field.getGenericType();
                Class<?> bindClass = (Class<?>) listType.getActualTypeArguments()[0];

                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements are built with no field, so an element that is itself a collection
                    // or map has no type arguments to use.
                    list.add(createObject(bindClass, jsonArray.get(i).toString(), null));
                }
            } catch (Throwable tr) {
                loge("Nson.createCollectionObject exception : " + tr);
            }
        }

        return list;
    }

    /**
     * mapType is supplied by the recursive call for deeper nesting, otherwise read from field. The
     * result is a HashMap even on error, holding any entries added before the failure. Example:
     * Map<String, Integer> with {"a":1} builds key "a" from createObject(String, "a") and value 1
     * from createObject(Integer, "1").
     */
    private Object createMapObject(String jsonString, ParameterizedType mapType, Field field) {
        Map<Object, Object> map = new HashMap<>();

        try {
            // With neither mapType nor field, as for a Map asked for directly through fromJson,
            // the exception is caught and an empty map returned.
            if (mapType == null) {
                mapType = (ParameterizedType) field.getGenericType();
            }

            // JSON object names are text, so keys are rebuilt from it, e.g. an Integer key type
            // turns "7" into 7.
            Class<?> keyClass = (Class<?>) mapType.getActualTypeArguments()[0];

            // Handles Map<K, List<E>> and Map<K, Map<K2, V>>. Nested inner maps use their own
            // key class for their keys.
            if (mapType.getActualTypeArguments()[1] instanceof ParameterizedType) {
                ParameterizedType valueMapType = (ParameterizedType) mapType.getActualTypeArguments()[1];
                Class<?> bindClass = (Class<?>) valueMapType.getRawType();
                Class<?> arrayBindClass = (Class<?>) valueMapType.getActualTypeArguments()[0];

                // Map<K, List<E>>: each value is read as a JSON array and its elements built as E.
                // Example: {"a":[1,2]} for Map<String, List<Integer>> gives "a" mapped to [1, 2],
                // always in an ArrayList.
                if (Collection.class.isAssignableFrom(bindClass)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object keyObject = createObject(keyClass, key, null);

                        List<Object> list = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.optJSONArray(key);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            list.add(createObject(arrayBindClass, jsonArray.get(i).toString(), null));
                        }

                        map.put(keyObject, list);
                    }
                } else if (Map.class.isAssignableFrom(bindClass)) {
                    Map<Object, Object> submap;

                    JSONObject jsonObject = new JSONObject(jsonString);
                    Iterator<String> iterator = jsonObject.keys();

                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object keyObject = createObject(keyClass, key, null);

                        if (valueMapType.getActualTypeArguments()[1] instanceof ParameterizedType) {
                            // The inner value type is itself parameterized, so the inner map is
                            // built by recursion with valueMapType standing in for the field's
                            // type.
                            submap = (Map<Object, Object>) createMapObject(jsonObject.optJSONObject(key).toString(), valueMapType, null);
                        } else {
                            submap = new HashMap<>();
                            JSONObject submapObject = jsonObject.optJSONObject(key);

                            // A value that is not a JSON object is stored as a null inner map
                            // under its key.
                            if (submapObject == null) {
                                submap = null;
                            } else {
                                Iterator<String> jsonObjectIterator = submapObject.keys();

                                while (jsonObjectIterator.hasNext()) {
                                    String subkey = jsonObjectIterator.next();
                                    Object subkeyObject = createObject(arrayBindClass, subkey, null);
                                    // Inner keys and values are built with the inner map's own
                                    // key and value types.
                                    Object subSubValueObject = createObject((Class<?>) valueMapType.getActualTypeArguments()[1], submapObject.get(subkey).toString(), null);
                                    submap.put(subkeyObject, subSubValueObject);
                                }
                            }
                        }

                        map.put(keyObject, submap);
                    }

                }
            } else {

                // Plain values: each entry's JSON text is converted to the declared value class,
                // so custom objects inside the map are parsed again at their own level.
                Class<?> valueClass = (Class<?>) mapType.getActualTypeArguments()[1];

                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object keyObject = createObject(keyClass, key, null);
                    Object valueObject = createObject(valueClass, jsonObject.get(key).toString(), null);
                    map.put(keyObject, valueObject);
                }
            }
        } catch (Throwable tr) {
            loge("Nson.createMapObject exception : " + tr);
        }

        return map;
    }

    /**
     * Static and independent of any Nson instance. A null bundle gives null; otherwise each key's
     * value goes through wrap. A key whose put fails is skipped, and its value text is reported to
     * AnalyticsReporter under "rvJsonErrorLoad" in "desc".
     */
    public static JSONObject getJsonFromBundle(Bundle bundle) {
        if (bundle == null) return null;

        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                // org.json put throws JSONException for NaN or infinite doubles, which sends that
                // key to the report below. When wrap returns null the key is left out, since put
                // with a null value stores nothing.
                json.put(key, Nson.wrap(bundle.get(key)));
            } catch (JSONException e) {
                Bundle logContentsBundle = new Bundle();
                logContentsBundle.putString("desc", "JSONException : " + bundle.get(key));
                AnalyticsReporter.getInstance().enqueue("rvJsonErrorLoad", logContentsBundle);
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * null becomes JSONObject.NULL so the key is kept as JSON null; nested Bundles recurse key by
     * key; collections and maps go to the org.json constructors; arrays are wrapped element by
     * element; boxed primitives and strings pass unchanged. Other java.* objects become their
     * toString, e.g. a java.util.Date gives its text. Anything else, including app classes, gives
     * null.
     */
    private static Object wrap(Object o) {
        if (o == null) {
            return JSONObject.NULL;
        }
        if (o instanceof JSONArray || o instanceof JSONObject) {
            return o;
        }
        if (o.equals(JSONObject.NULL)) {
            return o;
        }
        try {
            if (o instanceof Bundle) {
                JSONObject json = new JSONObject();
                Set<String> keys = ((Bundle) o).keySet();
                for (String s : keys) {
                    try {
                        json.put(s, Nson.wrap(((Bundle)o).get(s)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return json;
            } else if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            } else if (o.getClass().isArray()) {
                return Nson.toJSONArray(o);
            } else if (o instanceof Map) {
                return new JSONObject((Map) o);
            } else if (o instanceof Boolean ||
                    o instanceof Byte ||
                    o instanceof Character ||
                    o instanceof Double ||
                    o instanceof Float ||
                    o instanceof Integer ||
                    o instanceof Long ||
                    o instanceof Short ||
                    o instanceof String) {
                return o;
            } else if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Array.get boxes primitive elements before each is wrapped, so int[]{1, 2} becomes [1,2].
     */
    private static JSONArray toJSONArray(Object array) throws JSONException {
        JSONArray result = new JSONArray();
        if (!array.getClass().isArray()) {
            throw new JSONException("Not a primitive array: " + array.getClass());
        }
        final int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            result.put(wrap(Array.get(array, i)));
        }
        return result;
    }

    private void logd(String string) {
        if (isDebugMode) {
            Log.d(TAG, string);
        }
    }

    private void loge(String string) {
        Log.e(TAG, string);
    }

    /**
     * Adds the fields declared by type and then by each superclass, stopping before Object, so
     * subclass fields come first. The given list is filled and returned, which lets the recursion
     * share one list.
     */
    private static List<Field> getAllFields(final List<Field> fieldList, final Class<?> type) {
        fieldList.addAll(Arrays.asList(type.getDeclaredFields()));

        if (type.getSuperclass() != null && !type.getSuperclass().equals(Object.class)) {
            getAllFields(fieldList, type.getSuperclass());
        }

        return fieldList;
    }

    private static class Util {
        /**
         * Static fields belong to no instance and final fields cannot be reassigned here, so both
         * are skipped when writing and when reading.
         */
        private static boolean isValidField(final Field field) {

            if (Modifier.isStatic(field.getModifiers())) {
                return false;
            }

            if (Modifier.isFinal(field.getModifiers())) {
                return false;
            }

            return true;
        }

        /**
         * Any non-primitive class outside the java., javax. and com.sun. prefixes counts, so
         * android classes and org.json.JSONArray pass, which is why objectToJson rules out
         * JSONArray itself; names starting with "[" are arrays and fail.
         */
        private static boolean isCustomObject(Class<?> classOfT) {
            if (classOfT.isPrimitive()) {
                return false;
            }

            final String className = classOfT.getName();
            if (className.startsWith("java.") || className.startsWith("javax.") || className.startsWith("com.sun.") || className.startsWith("[")) {
                return false;
            }

            return true;
        }

        /**
         * Removes at most one comma. The builder must not be empty, which holds because every
         * caller appends an opening bracket first.
         */
        private static StringBuilder removeRightComma(StringBuilder builder) {
            if (',' == builder.charAt(builder.length() - 1)) {
                builder.setLength(builder.length() - 1);
            }

            return builder;
        }
    }
}
