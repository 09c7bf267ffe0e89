/*
 * Part of the stand-in for the host platform's RMI-API client (com.garnedor.hussar): runs a call on
 * an @RmiApiClient interface as a real HTTP request (java.net.http). @Post gives the URL, whose
 * ${name} placeholders are filled from the @Var arguments (then from the settings); the @JSONBody
 * argument is sent as JSON; @Redirection(false) stops redirects being followed; @Retry sends a
 * failed request again (up to maxRetryCount more times, maxRetryInterval ms apart) while its
 * condition agrees. A request that still fails throws; a String method returns the response body.
 */
package com.garnedor.hussar.support.rmi.stub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.hussar.support.rmi.core.annotation.JSONBody;
import com.garnedor.hussar.support.rmi.core.annotation.Post;
import com.garnedor.hussar.support.rmi.core.annotation.Redirection;
import com.garnedor.hussar.support.rmi.core.annotation.Retry;
import com.garnedor.hussar.support.rmi.core.annotation.Var;
import com.garnedor.hussar.support.rmi.core.callback.RetryWhen;
import com.garnedor.hussar.support.rmi.core.http.RmiApiRequest;
import com.garnedor.hussar.support.rmi.core.http.RmiApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.springframework.beans.BeanUtils;
import org.springframework.core.env.Environment;

public class RmiApiClientInvocationHandler implements InvocationHandler {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final Class<?> clientType;
    private final Environment environment;

    public RmiApiClientInvocationHandler(Class<?> clientType, Environment environment) {
        this.clientType = clientType;
        this.environment = environment;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "RmiApiClient proxy for " + clientType.getName();
            }
        }
        Post post = method.getAnnotation(Post.class);
        if (post == null) {
            throw new UnsupportedOperationException("No request annotation on " + method);
        }
        String url = post.url();
        String body = null;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Var) {
                    url = url.replace("${" + ((Var) annotation).value() + "}", String.valueOf(args[i]));
                } else if (annotation instanceof JSONBody) {
                    body = OBJECT_MAPPER.writeValueAsString(args[i]);
                }
            }
        }
        url = environment.resolvePlaceholders(url);
        RmiApiRequest request = new RmiApiRequest(url, body);

        Redirection redirection = method.getAnnotation(Redirection.class) != null
                ? method.getAnnotation(Redirection.class) : clientType.getAnnotation(Redirection.class);
        HttpClient httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .followRedirects(redirection == null || redirection.value() ? HttpClient.Redirect.NORMAL : HttpClient.Redirect.NEVER)
                .build();

        Retry retry = method.getAnnotation(Retry.class) != null ? method.getAnnotation(Retry.class) : clientType.getAnnotation(Retry.class);
        int maxRetryCount = retry == null ? 0 : Integer.parseInt(environment.resolvePlaceholders(retry.maxRetryCount()));
        long retryInterval = retry == null ? 0 : Long.parseLong(environment.resolvePlaceholders(retry.maxRetryInterval()));
        RetryWhen condition = retry == null || retry.condition() == RetryWhen.class ? null : BeanUtils.instantiateClass(retry.condition());

        RmiApiResponse response = send(httpClient, request);
        for (int tries = 0; !isSuccess(response) && tries < maxRetryCount
                && (condition == null || condition.retryWhen(request, response)); tries++) {
            Thread.sleep(retryInterval);
            response = send(httpClient, request);
        }
        if (response.getException() != null) {
            throw new IllegalStateException("Request to " + url + " failed", response.getException());
        }
        if (!isSuccess(response)) {
            throw new IllegalStateException("Request to " + url + " answered HTTP " + response.getStatusCode());
        }
        if (method.getReturnType() == void.class) {
            return null;
        }
        if (method.getReturnType() == String.class || response.getContent() == null || response.getContent().isEmpty()) {
            return response.getContent();
        }
        return OBJECT_MAPPER.readValue(response.getContent(), OBJECT_MAPPER.constructType(method.getGenericReturnType()));
    }

    private static RmiApiResponse send(HttpClient httpClient, RmiApiRequest request) {
        try {
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(request.getUrl()))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json;charset=UTF-8")
                    .POST(request.getBody() == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofString(request.getBody(), StandardCharsets.UTF_8));
            HttpResponse<String> response = httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            return new RmiApiResponse(response.statusCode(), response.body(), null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new RmiApiResponse(0, null, e);
        } catch (Exception e) {
            return new RmiApiResponse(0, null, e);
        }
    }

    private static boolean isSuccess(RmiApiResponse response) {
        return response.getException() == null && response.getStatusCode() >= 200 && response.getStatusCode() < 300;
    }
}
