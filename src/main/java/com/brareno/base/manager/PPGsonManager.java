/*
 * Builds one shared Gson with this SDK's JSON rules and hands it out through getInstance. Nulls
 * are written, camelCase fields map to snake_case names, HTML characters stay unescaped, and
 * inner-class values are skipped. Fields marked JsonExclude are dropped, dates travel as epoch
 * milliseconds, and JsonObjectWrapper keeps the raw JSON object. The instance is created lazily
 * under double-checked locking on the class.
 */
package com.brareno.base.manager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.brareno.auth.request.api.model.JsonObjectWrapper;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.Date;

public final class PPGsonManager {

    protected static PPLogger logger = PPLoggerFactory.getLogger(PPGsonManager.class);
    private static volatile Gson gson;

    /**
     * The constructor's only effect is to assign the static gson field, and each call replaces it;
     * getInstance calls it only while the field is still null.
     */
    public PPGsonManager() {

        GsonBuilder builder = new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .disableHtmlEscaping()
                .disableInnerClassSerialization()
                .setExclusionStrategies(new JsonExclusionStrategy(null))
        ;
        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type type,
                                    JsonDeserializationContext context) throws JsonParseException {
                // Expects a JSON number of milliseconds, so 1000 becomes one second after the
                // epoch; a non-primitive value makes getAsJsonPrimitive throw.
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        builder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type type,
                                         JsonSerializationContext context) {
                return new JsonPrimitive(src.getTime());
            }
        });
        builder.registerTypeAdapter(JsonObjectWrapper.class, new JsonDeserializer<JsonObjectWrapper>() {
            @Override
            public JsonObjectWrapper deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
                JsonObjectWrapper wrapper = new JsonObjectWrapper();
                try {
                    wrapper.setJsonObject(json.getAsJsonObject());
                } catch (Throwable e) {
                    wrapper.setJsonObject(null);
                }
                return wrapper;
            }
        });
        gson = builder.create();
    }

    public static Gson getInstance() {
        // volatile on gson lets this unsynchronized first check see a fully built instance, and
        // the second check inside the lock stops two threads from both constructing.
        if (gson == null) {
            logger.d("Gson will be created.");
            synchronized (PPGsonManager.class) {
                if (gson == null) {
                    new PPGsonManager();
                }
            }
        }
        return gson;
    }

    /**
     * If exist ExclusionStrategy:
     * <p>
     * public class AppPushRequest{
     * @JsonExclude public String type;
     * public String content;
     * }
     * <p>
     * JSON Format in your code:
     * <p>
     * AppPushRequest pushRequest = new AppPushRequest();
     * pushRequest.type = "type";
     * pushRequest.content = "newcontent";
     * <p>
     * It will become below JSON Format:
     * <p>
     * {"content":"newcontent"}
     */
    public class JsonExclusionStrategy implements ExclusionStrategy {
        private final Class<?> typeToSkip;

        public JsonExclusionStrategy(Class<?> typeToSkip) {
            this.typeToSkip = typeToSkip;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return (clazz == typeToSkip);
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(JsonExclude.class) != null;
        }
    }

    /**
     * RUNTIME retention is required because shouldSkipField looks the annotation up reflectively
     * while Gson reads or writes, and only fields can carry it.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface JsonExclude {
    }
}
