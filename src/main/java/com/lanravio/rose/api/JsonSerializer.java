/*
 * Wraps one configured Gson instance that turns requests into JSON and JSON into reply objects. A
 * naming strategy supplies the key for each field. A type adapter factory steps in for Response
 * types whose payload type is unknown and rewrites them to Response<MapBody>. It also handles
 * MapBody itself, reading it through Gson's generic Object adapter and keeping it only when the
 * JSON is an object. The constructor builds the Gson once and it is not changed afterwards, so
 * DEFAULT can be shared.
 */
package com.lanravio.rose.api;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lanravio.rose.api.response.Response;
import com.lanravio.rose.api.response.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fans.http.frame.packet.Name;

/**
 * 报文与JSON互转: 字段名取@Name的值, 未标注时取字段名; transient和static字段不参与.
 * 声明为父类的字段按运行时类型写出(Request.requestBody为RequestBody的子类).
 */
public class JsonSerializer {

    /**
     * Shared instance; JsonParamsBuilder uses it to build request bodies.
     */
    public static final JsonSerializer DEFAULT = new JsonSerializer();

    private final Gson gson;

    public JsonSerializer() {
        gson = new GsonBuilder()
                .setFieldNamingStrategy(new FieldNamingStrategy() {
                    @Override
                    public String translateName(Field f) {
                        Name name = f.getAnnotation(Name.class);
                        // No case conversion is applied, so an unannotated field keeps its Java
                        // name as the key; phone_number stays phone_number.
                        return name != null ? name.value() : f.getName();
                    }
                })
                .registerTypeAdapterFactory(new UntypedBodyFactory())
                .disableHtmlEscaping()
                .create();
    }

    /**
     * 按type解析; Response<?>与原始Response的data解析为MapBody(JSON对象的键值), 非对象时为null.
     */
    public Object deserialize(String json, Type type) {
        // Takes a Type rather than a Class, so a caller can pass a generic Response<X> built with
        // a TypeToken and get data typed as X.
        return gson.fromJson(json, type);
    }

    public String serialize(Object object) {
        return gson.toJson(object);
    }

    /**
     * data of a reply registered without a payload type: a JSON object as a map; any other data
     * (array, string, number) is skipped and reads as null.
     */
    @SuppressWarnings("serial")
    public static class MapBody extends LinkedHashMap<String, Object> implements ResponseBody {
    }

    /**
     * Response.data is erased to ResponseBody, so the plain map Gson makes for an unknown payload
     * could not be stored there. A Response or PageableResponse whose payload type is a wildcard
     * (Response<?>) or missing (raw Response) is therefore read as if its payload type were MapBody.
     */
    private static class UntypedBodyFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            // MapBody gets its own adapter. Reading goes through the generic Object adapter, and
            // writing goes through the delegate Gson would otherwise use for MapBody.
            if (raw == MapBody.class) {
                return (TypeAdapter<T>) mapBodyAdapter(gson.getAdapter(Object.class),
                        (TypeAdapter<MapBody>) gson.getDelegateAdapter(this, type));
            }
            // Only Response and its subclasses with exactly one type parameter are handled.
            // Returning null lets Gson fall through to its other factories.
            if (!Response.class.isAssignableFrom(raw) || raw.getTypeParameters().length != 1) {
                return null;
            }
            Type t = type.getType();
            // A raw type is not a ParameterizedType, so it falls through to the rewrite.
            // Response<SomeBody> with a concrete argument returns null below and keeps its
            // declared payload.
            if (t instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (!(argument instanceof WildcardType || argument instanceof TypeVariable)) {
                    return null;
                }
            }
            // A minimal ParameterizedType standing for raw<MapBody>; for example, Response<?>
            // becomes Response<MapBody>.
            ParameterizedType withMapBody = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[] { MapBody.class };
                }

                @Override
                public Type getRawType() {
                    return raw;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            };
            // getDelegateAdapter skips this factory, so asking for the rewritten type does not
            // loop back here. The MapBody field inside is then looked up through Gson again and
            // lands in the MapBody branch above.
            return (TypeAdapter<T>) gson.getDelegateAdapter(this, TypeToken.get(withMapBody));
        }

        private static TypeAdapter<MapBody> mapBodyAdapter(final TypeAdapter<Object> objects,
                final TypeAdapter<MapBody> maps) {
            return new TypeAdapter<MapBody>() {
                @Override
                public void write(JsonWriter out, MapBody value) throws IOException {
                    maps.write(out, value);
                }

                @Override
                @SuppressWarnings("unchecked")
                public MapBody read(JsonReader in) throws IOException {
                    // The Object adapter reads any JSON value, so arrays, strings and numbers are
                    // also consumed, leaving the reader past this value.
                    Object value = objects.read(in);
                    if (!(value instanceof Map)) {
                        return null;
                    }
                    MapBody body = new MapBody();
                    // Gson's Object adapter builds string-keyed maps for JSON objects, so this
                    // cast holds. Copying puts the entries into MapBody, a type that a
                    // ResponseBody field can store.
                    body.putAll((Map<String, Object>) value);
                    return body;
                }
            };
        }
    }
}
