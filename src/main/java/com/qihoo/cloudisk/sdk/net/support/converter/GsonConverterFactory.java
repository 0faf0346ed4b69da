/*
 * Retrofit converter factory that picks a converter by the declared Java type. For responses,
 * String and BinaryData get dedicated converters, a generic array of byte gets the byte converter,
 * and any other class is decoded by Gson. Request bodies of primitive-like types are sent as plain
 * text, and other classes are sent as JSON. For other types the factory throws a RuntimeException
 * rather than returning null, so Retrofit does not move on to a later factory.
 */
package com.qihoo.cloudisk.sdk.net.support.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.qihoo.cloudisk.sdk.net.model.BinaryData;
import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public final class GsonConverterFactory extends Converter.Factory {

    public static GsonConverterFactory create() {
        return fromGson(new Gson());
    }

    public static GsonConverterFactory fromGson(Gson gson) {
        return new GsonConverterFactory(gson);
    }

    private final Gson gson;

    private GsonConverterFactory(Gson gson) {
        // A null Gson is rejected at construction, so the converters built later can rely on it.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                  Retrofit retrofit) {
        // Only plain classes and generic arrays are handled; a parameterized type such as
        // List<Foo> reaches the throw below.
        if(type instanceof Class<?>){
            if(type ==  String.class){
                return new StringResponseBodyConverter();
            }else if(type == BinaryData.class){
                return new ModelResponseConverter();
            }
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonResponseBodyConverter<>(type, gson, adapter);
        }else if(type instanceof GenericArrayType){
            Type genericType = ((GenericArrayType) type).getGenericComponentType();
            if(genericType == byte.class){
                return new BytesResponseConverter();
            }
        }
        throw new RuntimeException("Can not find response converter for " + type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if(type instanceof Class<?>){
            // Primitives, their wrappers and String are sent as text. Float, double and their
            // wrappers are not in the list, so they go through Gson as JSON.
            if(isPrimitive((Class<?>)type)){
                return new StringRequestBodyConverter();
            }
            TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
            return new GsonRequestBodyConverter<>(gson, adapter);
        }else{
            throw new RuntimeException("Can not find request converter for " + type);
        }
    }

    private boolean isPrimitive(Class<?> classType){
        return classType == boolean.class || classType == Boolean.class
                || classType == byte.class || classType == Byte.class
                || classType == short.class || classType == Short.class
                || classType == int.class || classType == Integer.class
                || classType == long.class || classType == Long.class
                || classType == char.class || classType == Character.class
                || classType == String.class;
    }
}
