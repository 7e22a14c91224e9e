package com.pritevik.amigodata.util.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritevik.amigodata.bus.EventBus;
import com.pritevik.amigodata.config.Constants;
import com.pritevik.amigodata.net.AmigoRestApi;
import com.pritevik.amigodata.repository.UserService;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import rx.Observable;
import rx.functions.Action1;

/**
 * Adapts the API calls to Observables. A call returning Observable<ApiResult<T>> is answered from
 * the cache of AuthConfig when it is sent with the useCache header set and a fresh record exists,
 * otherwise from the network, whose successful answer is stored. Every answer whose errCode says
 * the token was refused is posted on the relogin key of the event bus.
 */
public final class AuthAdapterFactory extends CallAdapter.Factory {

    private final AuthConfig config;
    private final ObjectMapper mapper = AmigoRestApi.INSTANCE.createObjectMapper();

    private AuthAdapterFactory(AuthConfig config) {
        this.config = config;
    }

    public static AuthAdapterFactory create(Context context, AuthConfig config) {
        return new AuthAdapterFactory(config);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        if (getRawType(returnType) != Observable.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type itemType = getParameterUpperBound(0, (ParameterizedType) returnType);
        if (getRawType(itemType) == ApiResult.class && itemType instanceof ParameterizedType) {
            return new ResultAdapter(getParameterUpperBound(0, (ParameterizedType) itemType));
        }
        @SuppressWarnings("unchecked")
        final CallAdapter<Object, Object> delegate = (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, returnType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(final Call<Object> call) {
                return ((Observable<?>) delegate.adapt(call)).doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object body) {
                        isFailure(body, call.request());
                    }
                });
            }
        };
    }

    // True when the answer carries a failing errCode; a token that was sent and refused is also
    // posted for relogin (a guest, who sends none, is not asked to sign in again)
    private static boolean isFailure(Object body, Request request) {
        if (body instanceof JsonNode) {
            JsonNode errCode = ((JsonNode) body).get("errCode");
            if (errCode != null && AuthConfig.reloginCode.equals(errCode.asText()) && sentToken(request)) {
                JsonNode msg = ((JsonNode) body).get("msg");
                final String text = msg == null ? "" : msg.asText();
                // Screens answer the event with a dialog, so it is posted on the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getInstance().post(UserService.Companion.getReloginKey(), text);
                    }
                });
                return true;
            }
            return errCode != null && !Constants.ApiUrls.instance.getSuccessCode().equals(errCode.asText());
        }
        return false;
    }

    private static boolean sentToken(Request request) {
        String token = request.url().queryParameter("token");
        if (request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                if (form.name(i).equals("token")) token = form.value(i);
            }
        }
        return token != null && !token.isEmpty();
    }

    private final class ResultAdapter implements CallAdapter<Object, Observable<ApiResult<Object>>> {

        private final Type dataType;

        ResultAdapter(Type dataType) {
            this.dataType = dataType;
        }

        @Override
        public Type responseType() {
            return dataType;
        }

        @Override
        public Observable<ApiResult<Object>> adapt(final Call<Object> call) {
            return Observable.fromCallable(new Callable<ApiResult<Object>>() {
                @Override
                public ApiResult<Object> call() throws Exception {
                    Request request = call.request();
                    if (Boolean.parseBoolean(request.header(Constants.ApiUrls.useCacheHeader))) {
                        CacheModels.Record record = config.getRecord(request);
                        if (record != null && !record.isExpired()) {
                            Object data = mapper.readValue(record.getData(), mapper.getTypeFactory().constructType(dataType));
                            return new ApiResult<>(true, data, true);
                        }
                    }
                    Response<Object> response = call.clone().execute();
                    if (!response.isSuccessful()) {
                        throw new HttpException(response);
                    }
                    Object body = response.body();
                    // Refused or failed answers are not stored
                    if (!isFailure(body, request)) {
                        config.putData(request, mapper.writeValueAsBytes(body));
                    }
                    return new ApiResult<>(true, body, false);
                }
            });
        }
    }
}
