package com.syrovik.samtools.network.retrofit;

import com.syrovik.samtools.network.entities.Category;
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

/**
 * Wraps ParentalControlAPI so callers never pass the Authorization header themselves. Every
 * request sends the header held by this singleton. Each method returns at once, and the result
 * arrives later through the listener's onSuccess or onFailure.
 */
public class NetworkManager {
    private static NetworkManager instance;
    private static final String TAG = "NetworkManager";

    /**
     * This is the full Authorization header value. It is sent unchanged with every request and
     * stays fixed for the life of the instance.
     */
    private String authorizationHeader;
    private RetrofitManager retrofitManager;

    /**
     * Creates the instance on first use. Only the first call's header is kept; the argument passed
     * on any later call has no effect.
     */
    public static NetworkManager getInstance(String authorizationHeader){
        if(instance == null){
            instance = new NetworkManager(authorizationHeader);
        }
        return instance;
    }

    private NetworkManager(String authorizationHeader){
        this.authorizationHeader = authorizationHeader;
        // All calls share the one Retrofit client, so they go to the base URL that client read
        // when it was built.
        retrofitManager = RetrofitManager.getInstance();
    }

    /**
     * Calls the parental control service <br>:
     * 'GET parental/users/' to get list of parental control users <br>
     * @param parentalControlUsers - callback
     */
    public void getParentalUsersList(RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlUser>> parentalControlUsers) {
        RetrofitCallback<ResponseBodyForLists<ParentalControlUser>> callback = new RetrofitCallback<>(parentalControlUsers);
        Call<ResponseBodyForLists<ParentalControlUser>> call = retrofitManager.getParentalControlService().getAllUsers(authorizationHeader);
        // enqueue hands the request to OkHttp and returns without waiting. The wrapper sends any
        // status outside 200 to 299 to onFailure.
        call.enqueue(callback);
    }

    /**
     *
     * 'POST parental/users/' to create an parental control user
     * @param result  - callback
     * @param user - user to create
     */
    public void createUser(RetrofitCallback.onResponse<ParentalControlUser> result , ParentalControlUser user){
        RetrofitCallback<ParentalControlUser> callback = new RetrofitCallback<>(result);
        Call<ParentalControlUser> call = retrofitManager.getParentalControlService().createUser(authorizationHeader,user);
        call.enqueue(callback);
    }

    /**
     *
     * 'DELETE parental/users/<userId>' to delete an parental control user
     * @param userId - id of the user to delete
     * @param result  - callback
     */
    public void deleteUser(int userId,RetrofitCallback.onResponse<ResponseBody> result){
        RetrofitCallback<ResponseBody> callback = new RetrofitCallback<>(result);
        Call<ResponseBody> call = retrofitManager.getParentalControlService().deleteUser(authorizationHeader,userId);
        call.enqueue(callback);
    }

    /**
     * Calls the parental control service <br>:
     * 'GET parental/categories/' to get list of supported parental control categories <br>
     * @param categories - callback
     */
    public void getAllCategories(RetrofitCallback.onResponse<ResponseBodyForLists<Category>> categories){
        RetrofitCallback<ResponseBodyForLists<Category>> callback = new RetrofitCallback<>(categories);
        Call<ResponseBodyForLists<Category>> call = retrofitManager.getParentalControlService().getAllCategories(authorizationHeader);
        call.enqueue(callback);
    }

    /**
     * Calls the parental control service <br>:
     * 'GET parental/presets?ordering=id' to get list of predefined presets for parental control <br>
     * @param presets - callback
     */
    public void getPreSetsList(RetrofitCallback.onResponse<ResponseBodyForLists<PreSets>> presets){
        RetrofitCallback<ResponseBodyForLists<PreSets>> callback = new RetrofitCallback<>(presets);
        Call<ResponseBodyForLists<PreSets>> call = retrofitManager.getParentalControlService().getAllPreSets(authorizationHeader);
        call.enqueue(callback);
    }

    /**
     * Calls the parental control service <br>:
     * 'GET parental/services/' to get list of supported parental control services <br>
     * @param services - callback
     */
    public void getServicesList(RetrofitCallback.onResponse<ResponseBodyForLists<ParentalService>> services){
        RetrofitCallback<ResponseBodyForLists<ParentalService>> callback = new RetrofitCallback<>(services);
        Call<ResponseBodyForLists<ParentalService>> call = retrofitManager.getParentalControlService().getAllServices(authorizationHeader);
        call.enqueue(callback);
    }

    /**
     *
     * 'POST parental/users/<userId>/content-category' to post categories to user
     * @param categories - categories
     * @param userId - user id
     * @param result  - callback
     */
    public void createContentCategory(RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentCategory>> result ,int userId , CategoryListRequest categories){
        RetrofitCallback<ResponseBodyForLists<ParentalControlContentCategory>> callback = new RetrofitCallback<>(result);
        Call<ResponseBodyForLists<ParentalControlContentCategory>> call = retrofitManager.getParentalControlService().createContentCategory(authorizationHeader,userId,categories);
        call.enqueue(callback);
    }

    /**
     *
     * 'POST parental/users/<userId>/content-category/apply-by-days' to post categories to user using apply-by-days format
     * @param categories - categories
     * @param userId - user id
     * @param result  - callback
     */
    public void createContentCategoryByDays(RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentCategory>> result ,int userId , CategoryByDaysListRequest categories){
        RetrofitCallback<ResponseBodyForLists<ParentalControlContentCategory>> callback = new RetrofitCallback<>(result);
        Call<ResponseBodyForLists<ParentalControlContentCategory>> call = retrofitManager.getParentalControlService().createContentCategoryByDays(authorizationHeader,userId,categories);
        call.enqueue(callback);
    }

    /**
     *
     * 'POST parental/users/<userId>/content-category/apply-by-days' to post categories to user using apply-by-days format
     * @param categories - categories
     * @param userId - user id
     * @param result  - callback
     */
    public void createContentCategoryByDays(RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentCategory>> result ,int userId , CategoryByDaysListWithOffTimeRequest categories){
        // This posts to the same path as the overload above. The compiler picks the overload from
        // the static type of categories, so the two differ only in the JSON body shape sent.
        RetrofitCallback<ResponseBodyForLists<ParentalControlContentCategory>> callback = new RetrofitCallback<>(result);
        Call<ResponseBodyForLists<ParentalControlContentCategory>> call = retrofitManager.getParentalControlService().createContentCategoryByDays(authorizationHeader,userId,categories);
        call.enqueue(callback);
    }

    /**
     *
     * 'POST parental/users/<userId>/content-service/apply-by-days' to post services to user
     * @param services - services
     * @param userId - user id
     * @param result  - callback
     */
    public void createContentServicesByDays(RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentService>> result ,int userId , ServicesByDaysListRequest services){
        RetrofitCallback<ResponseBodyForLists<ParentalControlContentService>> callback = new RetrofitCallback<>(result);
        Call<ResponseBodyForLists<ParentalControlContentService>> call = retrofitManager.getParentalControlService().createContentServicesByDays(authorizationHeader,userId,services);
        call.enqueue(callback);
    }

    /**
     * 'GET parental/users/<userId>/content-category/' to get the categories of user id <br>
     * @param userId - userId
     * @param categories - callback
     */
    public void getUserCategories(int userId, RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentCategory>> categories){
        RetrofitCallback<ResponseBodyForLists<ParentalControlContentCategory>> callback = new RetrofitCallback<>(categories);
        Call<ResponseBodyForLists<ParentalControlContentCategory>> call = retrofitManager.getParentalControlService().getUserCategories(authorizationHeader,userId);
        call.enqueue(callback);
    }

    /**
     * 'GET parental/users/<userId>/content-service' to get the services of user id <br>
     * @param userId - userId
     * @param services - callback
     */
    public void getUserCategoriesServices(int userId, RetrofitCallback.onResponse<ResponseBodyForLists<ParentalControlContentService>> services){
        RetrofitCallback<ResponseBodyForLists<ParentalControlContentService>> callback = new RetrofitCallback<>(services);
        Call<ResponseBodyForLists<ParentalControlContentService>> call = retrofitManager.getParentalControlService().getUserServices(authorizationHeader,userId);
        call.enqueue(callback);
    }

    /**
     * 'GET parental/users/<userId>/content-category/weekly-blocked' to get all blocked categories for user id <br>
     * @param listener - callback
     * @param userId - userId
     */
    public void getUserWeeklyBlockedCategories(RetrofitCallback.onResponse<ResponseBodyForLists<Integer>> listener, int userId){
        RetrofitCallback<ResponseBodyForLists<Integer>> callback = new RetrofitCallback<>(listener);
        Call<ResponseBodyForLists<Integer>> call = retrofitManager.getParentalControlService().getUserWeeklyBlockedCategories(authorizationHeader,userId);
        call.enqueue(callback);

    }

    /**
     *
     * 'POST parental/users/<userId>/devices' to replace the devices of user
     * @param devices - devices
     * @param userId - user id
     * @param listener  - callback
     */
    public void updateDeviceForUser(RetrofitCallback.onResponse<ResponseBodyForLists<DeviceMac>> listener, int userId, MacListRequest devices){
        RetrofitCallback<ResponseBodyForLists<DeviceMac>> callback = new RetrofitCallback<>(listener);
        // The device list in the body replaces the user's current devices rather than adding to
        // them.
        Call<ResponseBodyForLists<DeviceMac>> call = retrofitManager.getParentalControlService().replaceDevices(authorizationHeader,userId,devices);
        call.enqueue(callback);
    }

    /**
     * GET parental/users/<userId>. The reply is a bare user object, not a list envelope.
     */
    public void getUser(RetrofitCallback.onResponse<ParentalControlUser> listener,int userId){
        RetrofitCallback<ParentalControlUser> callback = new RetrofitCallback<>(listener);
        Call<ParentalControlUser> call = retrofitManager.getParentalControlService().getUser(authorizationHeader,userId);
        call.enqueue(callback);
    }

    /**
     * PATCH parental/users/<userId>. Gson, as configured in RetrofitManager, leaves null fields
     * out of the JSON, so only the non-null fields of user are sent.
     */
    public void updateUser(RetrofitCallback.onResponse<ParentalControlUser> listener,int userId,ParentalControlUser user){
        RetrofitCallback<ParentalControlUser> callback = new RetrofitCallback<>(listener);
        Call<ParentalControlUser> call = retrofitManager.getParentalControlService().updateUser(authorizationHeader,userId,user);
        call.enqueue(callback);
    }

    /**
     * GET parental/users/<userId>/mobile-policy. The policy comes inside the single-item envelope,
     * so callers unwrap it from ResponseBodyForSingle.
     */
    public void getUserPolicy(RetrofitCallback.onResponse<ResponseBodyForSingle<ParentalControlUserPolicy>> listener, int userId){
        RetrofitCallback<ResponseBodyForSingle<ParentalControlUserPolicy>> callback = new RetrofitCallback<>(listener);
        Call<ResponseBodyForSingle<ParentalControlUserPolicy>> call = retrofitManager.getParentalControlService().getUserPolicy(authorizationHeader,userId);
        call.enqueue(callback);
    }

}
