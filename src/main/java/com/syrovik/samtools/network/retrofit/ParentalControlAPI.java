/*
 * Declares the parental-control REST endpoints as a Retrofit interface; Retrofit turns each
 * annotated method into an HTTP call that is resolved against the base URL set up in
 * RetrofitManager. Each method takes the full Authorization header value as its first argument,
 * and `{userId}`/`{macId}`/`{appId}` placeholders are filled from the matching int parameters.
 * Each method returns an unstarted `Call`, so nothing is sent until the caller enqueues or
 * executes it, as NetworkManager does. Request bodies are serialized to JSON and responses parsed
 * by the Gson converter.
 */
package com.syrovik.samtools.network.retrofit;

import com.syrovik.samtools.network.entities.Account;
import com.syrovik.samtools.network.entities.Application;
import com.syrovik.samtools.network.entities.Category;
import com.syrovik.samtools.network.entities.Device;
import com.syrovik.samtools.network.entities.DeviceMac;
import com.syrovik.samtools.network.entities.MacListRequest;
import com.syrovik.samtools.network.entities.ParentalControlContentCategory;
import com.syrovik.samtools.network.entities.ParentalControlContentService;
import com.syrovik.samtools.network.entities.ParentalControlUser;
import com.syrovik.samtools.network.entities.ParentalControlUserPolicy;
import com.syrovik.samtools.network.entities.ParentalService;
import com.syrovik.samtools.network.entities.PreSets;
import com.syrovik.samtools.network.entities.ResponseBodyForLists;
import com.syrovik.samtools.network.entities.ResponseBodyForSingle;
import com.syrovik.samtools.network.entities.requests.CategoryByDaysListRequest;
import com.syrovik.samtools.network.entities.requests.CategoryByDaysListWithOffTimeRequest;
import com.syrovik.samtools.network.entities.requests.CategoryListRequest;
import com.syrovik.samtools.network.entities.requests.ServicesByDaysListRequest;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL rather than from
 * the host root; a leading slash added here would drop any path part of the base URL.
 */
public interface ParentalControlAPI {

    @GET("parental/accounts")
    Call<Account> getAccount(@Header("Authorization") String tokenHeader);

    @GET("parental/users")
    Call<ResponseBodyForLists<ParentalControlUser>> getAllUsers(@Header("Authorization") String tokenHeader);

    @GET("parental/categories")
    Call<ResponseBodyForLists<Category>> getAllCategories(@Header("Authorization") String tokenHeader);

    /**
     * The query string is fixed in the annotation, so presets are always requested with
     * `ordering=id` and callers cannot change the ordering.
     */
    @GET("parental/presets?ordering=id")
    Call<ResponseBodyForLists<PreSets>> getAllPreSets(@Header("Authorization") String tokenHeader);

    @GET("parental/services")
    Call<ResponseBodyForLists<ParentalService>> getAllServices(@Header("Authorization") String tokenHeader);

    /**
     * Both `userId` and `macId` are substituted into the path; for example, userId 7 and macId 3
     * give `parental/users/7/devices/3`.
     */
    @DELETE("parental/users/{userId}/devices/{macId}")
    Call<ResponseBodyForLists<ParentalControlUser>> deleteDevice(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Path("macId") int macId);

    @PATCH("parental/users/{userId}/devices/{macId}")
    Call<ResponseBodyForLists<ParentalControlUser>> updateDevice(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Path("macId") int macId,@Body String macSettings);

    /**
     * The path parameter is named `userId` but is placed directly under `parental/categories`.
     */
    @GET("parental/categories/{userId}")
    Call<ResponseBodyForLists<Category>> getCategory(@Header("Authorization") String tokenHeader, @Path("userId") int userId);

    @GET("parental/applications")
    Call<ResponseBodyForLists<Application>> getAllApplications(@Header("Authorization") String tokenHeader);

    @GET("parental/applications/{appId}")
    Call<ResponseBodyForLists<Application>> getApplicationData(@Header("Authorization") String tokenHeader, @Path("appId") int appId);

    @GET("parental/users/{userId}/devices/{macId}")
    Call<ResponseBodyForLists<Device>> getDevice(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Path("macId") int macId);

    @POST("parental/users")
    Call<ParentalControlUser> createUser(@Header("Authorization") String tokenHeader, @Body ParentalControlUser parentalControlUser);

    /**
     * Posts the whole MAC list for the user; NetworkManager.updateDeviceForUser describes this as
     * replacing the user's devices, and the response lists the resulting DeviceMac entries.
     */
    @POST("parental/users/{userId}/devices")
    Call<ResponseBodyForLists<DeviceMac>> replaceDevices(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Body MacListRequest macList);

    @POST("parental/users/{userId}/content-category")
    Call<ResponseBodyForLists<ParentalControlContentCategory>> createContentCategory(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Body CategoryListRequest categories);

    /**
     * This endpoint and the next one post to the same URL and differ only in the body type. Java
     * picks the overload from the static type of the request object, and Gson serializes whichever
     * fields that type has.
     */
    @POST("parental/users/{userId}/content-category/apply-by-days")
    Call<ResponseBodyForLists<ParentalControlContentCategory>> createContentCategoryByDays(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Body CategoryByDaysListRequest categories);

    @POST("parental/users/{userId}/content-category/apply-by-days")
    Call<ResponseBodyForLists<ParentalControlContentCategory>> createContentCategoryByDays(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Body CategoryByDaysListWithOffTimeRequest categories);

    @POST("parental/users/{userId}/content-service/apply-by-days")
    Call<ResponseBodyForLists<ParentalControlContentService>> createContentServicesByDays(@Header("Authorization") String tokenHeader, @Path("userId") int userId, @Body ServicesByDaysListRequest categories);

    @GET("parental/users/{userId}/content-category")
    Call<ResponseBodyForLists<ParentalControlContentCategory>> getUserCategories(@Header("Authorization") String tokenHeader, @Path("userId") int userId);

    @GET("parental/users/{userId}/content-service")
    Call<ResponseBodyForLists<ParentalControlContentService>> getUserServices(@Header("Authorization") String tokenHeader, @Path("userId") int userId);

    /**
     * The response is a list of plain integers rather than category objects.
     */
    @GET("parental/users/{userId}/content-category/weekly-blocked")
    Call<ResponseBodyForLists<Integer>> getUserWeeklyBlockedCategories(@Header("Authorization") String tokenHeader, @Path("userId") int userId);

    /**
     * This is the only user endpoint wrapped in ResponseBodyForSingle rather than returned bare or
     * as a list.
     */
    @GET("parental/users/{userId}/mobile-policy")
    Call<ResponseBodyForSingle<ParentalControlUserPolicy>> getUserPolicy(@Header("Authorization") String tokenHeader, @Path("userId") int userId);

    @GET("parental/users/{userId}")
    Call<ParentalControlUser> getUser(@Header("Authorization") String tokenHeader,@Path("userId") int userId);

    /**
     * The body is returned as raw `ResponseBody` without Gson parsing, so a delete succeeds even
     * when the server sends back no JSON.
     */
    @DELETE("parental/users/{userId}")
    Call<ResponseBody> deleteUser(@Header("Authorization") String tokenHeader, @Path("userId") int userId);

    @PATCH("parental/users/{userId}")
    Call<ParentalControlUser> updateUser(@Header("Authorization") String tokenHeader,@Path("userId") int userId,@Body ParentalControlUser user);

}
