package com.zenvavex.base.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.error.AppException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;
import rx.Observable;
import rx.functions.Func1;

/**
 * The old screens' REST client, on the server the current app uses (the amigo.api.host setting,
 * Constants.ApiUrls): a Retrofit 1 RestAdapter and a Retrofit 2 Retrofit over the same
 * /index.php/api/ paths. Both read a String return type as the body's text and other types as
 * JSON (Jackson). parseResponse checks a response's errCode ("0" is success) and hands on its
 * text; a refusal is an AppException with the server's code and msg.
 */
public final class ApiClient {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static RestAdapter restAdapter;
    private static Retrofit retrofit;

    private ApiClient() {
    }

    public static synchronized RestAdapter getRestAdapter() {
        if (restAdapter == null) {
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.ApiUrls.baseUrl.substring(0, Constants.ApiUrls.baseUrl.length() - 1))
                    .setConverter(new TextOrJsonConverter())
                    .build();
        }
        return restAdapter;
    }

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.ApiUrls.baseUrl)
                    .client(new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new retrofit2.Converter.Factory() {
                        @Override
                        public retrofit2.Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit r) {
                            return type == String.class ? (retrofit2.Converter<ResponseBody, String>) ResponseBody::string : null;
                        }
                    })
                    .addConverterFactory(JacksonConverterFactory.create(mapper))
                    .build();
        }
        return retrofit;
    }

    /** For a Retrofit 1 response: its text, once its errCode says success. */
    public static Func1<retrofit.client.Response, Observable<String>> parseResponse() {
        return response -> {
            try {
                return Observable.create(parseResponse(read(response.getBody().in())));
            } catch (IOException e) {
                return Observable.error(e);
            }
        };
    }

    /** Checks the response text at once; the result gives the text, or fails with the refusal. */
    public static Observable.OnSubscribe<String> parseResponse(String json) {
        AppException refusal;
        try {
            JsonNode response = mapper.readTree(json);
            String code = response.path("errCode").asText();
            refusal = code.equals("0") ? null : new AppException(code, response.path("msg").asText());
        } catch (IOException e) {
            refusal = new AppException("", "not JSON: " + json);
        }
        final AppException error = refusal;
        return subscriber -> {
            if (error != null) {
                subscriber.onError(error);
            } else {
                subscriber.onNext(json);
                subscriber.onCompleted();
            }
        };
    }

    /** For a Retrofit 2 body: its text. */
    public static Func1<ResponseBody, Observable<String>> responseToString() {
        return body -> {
            try {
                return Observable.just(body.string());
            } catch (IOException e) {
                return Observable.error(e);
            }
        };
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /** Retrofit 1: String as text, everything else as JSON. */
    private static final class TextOrJsonConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            try {
                String text = read(body.in());
                return type == String.class ? text : mapper.readValue(text, mapper.constructType(type));
            } catch (IOException e) {
                throw new ConversionException(e);
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            try {
                return new TypedByteArray("application/json; charset=UTF-8", mapper.writeValueAsBytes(object));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
