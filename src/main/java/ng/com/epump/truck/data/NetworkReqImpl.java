/*
 * Turns the app's data requests into asynchronous HTTP calls and hands each outcome to a typed
 * callback. Every public method first calls createService, which builds the shared Retrofit once
 * and refreshes the APIService proxy. It then asks that proxy for a Call<Object> and enqueues it.
 * Most methods turn a 2xx reply back into JSON text with Gson and parse it again into the model
 * their callback expects, then pass on both the model and the text. Non-2xx replies go through
 * parseErrorJson, and transport or conversion failures arrive in onFailure. Retrofit on Android
 * runs these callbacks on the main thread.
 */
package ng.com.epump.truck.data;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import ng.com.epump.truck.model.AmountVM;
import ng.com.epump.truck.model.ArrivalNotificationModel;
import ng.com.epump.truck.model.AuthorizeCardRequest;
import ng.com.epump.truck.model.BankAccount;
import ng.com.epump.truck.model.BankModel;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.BranchWallet;
import ng.com.epump.truck.model.CardActivationModel;
import ng.com.epump.truck.model.CardActivationResponse;
import ng.com.epump.truck.model.Company;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Deposit;
import ng.com.epump.truck.model.Dipping;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.DriverLocationModel;
import ng.com.epump.truck.model.EOD_Transaction;
import ng.com.epump.truck.model.EndOfDayReport;
import ng.com.epump.truck.model.Expense;
import ng.com.epump.truck.model.FeedbackComment;
import ng.com.epump.truck.model.FeedbackModel;
import ng.com.epump.truck.model.FulfilmentResponse;
import ng.com.epump.truck.model.LoginRequest;
import ng.com.epump.truck.model.MaintenanceRequest;
import ng.com.epump.truck.model.POSInformation;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.PinSetupRequest;
import ng.com.epump.truck.model.PosInformationRequest;
import ng.com.epump.truck.model.PosVoucherSale;
import ng.com.epump.truck.model.ProductPrice;
import ng.com.epump.truck.model.ProductSale;
import ng.com.epump.truck.model.ProductSalesDaily;
import ng.com.epump.truck.model.ProductSalesMonthly;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.PumpTransaction;
import ng.com.epump.truck.model.QuickFuelRequest;
import ng.com.epump.truck.model.QuickFuelResponse;
import ng.com.epump.truck.model.RequestModel;
import ng.com.epump.truck.model.ReverseQuickFuelRequest;
import ng.com.epump.truck.model.ReverseQuickFuelResponse;
import ng.com.epump.truck.model.Schedule;
import ng.com.epump.truck.model.ScheduleResponse;
import ng.com.epump.truck.model.Shift;
import ng.com.epump.truck.model.ShiftAssignment;
import ng.com.epump.truck.model.Staff;
import ng.com.epump.truck.model.StartJourneyModel;
import ng.com.epump.truck.model.State;
import ng.com.epump.truck.model.SubmitOdometerModel;
import ng.com.epump.truck.model.Tank;
import ng.com.epump.truck.model.TankDipRequest;
import ng.com.epump.truck.model.TankFillVM;
import ng.com.epump.truck.model.TankSale;
import ng.com.epump.truck.model.TankTransaction;
import ng.com.epump.truck.model.TokenResponse;
import ng.com.epump.truck.model.Truck;
import ng.com.epump.truck.model.VoucherResponse;
import ng.com.epump.truck.model.VoucherShift;
import ng.com.epump.truck.model.VoucherShiftCloseResponse;
import ng.com.epump.truck.model.VouchersResponse;
import ng.com.epump.truck.model.WaybillResponse;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Implements DataRequest.NetworkRequest. Every method returns void before its reply arrives, so
 * results leave only through the callback objects. The only state is the service, Retrofit and
 * context references, which createService reads and fills in.
 */
public class NetworkReqImpl implements DataRequest.NetworkRequest {

    /**
     * APIService proxy read by every request method right after createService. It is null until
     * the first createService call, and each later call replaces it with a new proxy from the same
     * cached Retrofit.
     */
    private APIService service;
    /**
     * Context given to a new NetworkInterceptor on each createService call. It is kept exactly as
     * passed to the constructor, so it lives as long as this object holds it.
     */
    private Context context;
    /**
     * Built on the first createService call and reused for every later one. It keeps the base URL,
     * the converter chain and the OkHttpClient that existed when it was built.
     */
    private Retrofit retrofit;
    /**
     * Fallback text used in two places. It is the message of the status-500 Error that
     * parseErrorJson returns when Gson throws. It is also the second argument of onError whenever
     * an error body cannot be read or parsed into a usable Error.
     */
    private String errorParsingError="An error occurred parsing the error response";
    private Activity activity;

    /**
     * Only stores the context. No HTTP client or Retrofit is built here, so the first request made
     * through this object pays the cost of building them.
     */
    public NetworkReqImpl(Context context) {
        this.context = context;
    }

    /**
     * Reads a server error body into this package's Error type with a new Gson instance. Callers
     * pass the raw text they already took from the response, because that stream can be read only
     * once.
     */
    private Error parseErrorJson(String json) {

        // The try covers only the Gson parse. If it throws, for example on text that is not JSON,
        // the stack trace is printed and the synthetic Error below is returned instead.
        try {
            Gson gson = new Gson();
            // Gson returns null without throwing when the text is empty, whitespace only or the
            // JSON literal null. In those cases the caller gets null, its getMessage call throws
            // NullPointerException, and its catch reports onError("error", errorParsingError).
            return gson.fromJson(json, Error.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only after an exception. Status 500 is set here whatever status the server
        // actually sent, so callers that need the real status must read it from the Response.
        return new Error(500, errorParsingError);
    }

    private void unAuthorizedAccess(){
    }

    /**
     * Posts the username and password wrapped in a LoginRequest and parses a 2xx reply into a
     * TokenResponse. Most methods below follow this same flow, so the comments here explain each
     * step once.
     */
    @Override
    public void login(String username, String password, final Callbacks.OnLoginComplete callback) {
        // Must run before service is read. On the very first request service is still null, and on
        // later ones this swaps in a fresh proxy from the cached Retrofit.
        createService();
        // Asking for Call<Object> leaves the body untyped. Gson reads JSON objects as maps, arrays
        // as lists and every number as a Double, and the typing happens later in onResponse rather
        // than in the converter.
        Call<Object> call = service.login(new LoginRequest(username, password));
        // enqueue returns at once and the request runs in the background. login has already
        // returned by the time either callback method runs, so nothing after this line can rely on
        // the token.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // isSuccessful is true only for HTTP status 200 to 299. Any other status,
                // including 3xx, 4xx and 5xx, takes the else branch even though the connection
                // itself worked.
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // Writes the untyped body back out as JSON so it can be parsed into the target
                    // type. Numbers were read as Double, so an integer 3600 in the reply shows as
                    // 3600.0 in responseStr. Gson still reads 3600.0 into an int or long field
                    // because the fraction is zero.
                    String responseStr = gson.toJson(response.body());
                    // If the body was null, responseStr is the text null and this parse returns
                    // null, so the callback can receive a null model together with the string
                    // "null".
                    TokenResponse tokenResponse = gson.fromJson(responseStr, TokenResponse.class);
                    // Hands over both the typed model and the JSON text, so a caller can store or
                    // log the reply without serialising it again.
                    callback.onSuccess(tokenResponse,responseStr);
                }
                else{
                    try {
                        // errorBody is a one-shot stream: string() reads and closes it, which is
                        // why the text is kept in errorJson and passed on rather than read twice.
                        // If errorBody returns null, this line throws NullPointerException and the
                        // catch below handles it.
                        String errorJson = response.errorBody().string();
                        // newError can be null when the error text is empty or the JSON literal
                        // null. getMessage then throws NullPointerException, which the same catch
                        // turns into the generic error.
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(),errorJson );
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Runs when there is no HTTP reply, such as no network or a timeout. In Retrofit
                // it also runs when converting a 2xx body throws, for example on malformed JSON.
                // The raw-body argument is empty because there is no body, and getMessage may be
                // null for some throwables.
                callback.onError(t.getMessage(),"");
            }
        });
    }


    /**
     * Takes no arguments and returns the branch list. It shares its callback type with
     * branches(companyId), which looks branches up by company id instead.
     */
    @Override
    public void getBranch(Callbacks.OnBranchesComplete callback){
        // Same start as every other method: the proxy is refreshed before the call is built, so
        // there is no separate setup call to remember.
        createService();
        // No id is sent. Which branches come back depends on the server and on whatever the HTTP
        // client adds to the request.
        Call<Object> call = service.getBranch();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The anonymous TypeToken subclass keeps List<Branch> available at runtime,
                    // which the Branch.class literal alone could not express. An empty JSON array
                    // gives an empty list; a null body gives a null list.
                    List<Branch> branchList = gson.fromJson(responseStr, new TypeToken<List<Branch>>() { }.getType());
                    // The list and its JSON text go to OnBranchesComplete, the same callback type
                    // branches(companyId) uses, so one listener can handle both lookups.
                    callback.onSuccess(branchList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // The same transport-failure path as login: the message comes from the throwable,
                // and the raw-body argument is an empty string rather than null.
                callback.onError(t.getMessage(), "");
            }
        });
    }


    /**
     * Fetches a driver's details with no argument and parses the 2xx reply into one DriverDetail
     * object rather than a list.
     */
    @Override
    public void getTruckDriver(Callbacks.OnDriverDetailComplete callback) {
        createService();
        Call<Object> call = service.getDriverDetail();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Whole-number fields pass through the Double round trip, so 7 becomes 7.0 in
                    // responseStr, while the parsed DriverDetail still holds 7 in an integer
                    // field.
                    DriverDetail driverDetail = gson.fromJson(responseStr, DriverDetail.class);
                    // responseStr lets a caller keep the driver record as text; it may differ from
                    // the server's exact text in number formatting and key spacing.
                    callback.onSuccess(driverDetail,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }


    /**
     * Sends a SubmitOdometerModel and treats any 2xx status as success. The reply body is never
     * read, so OnRequestComplete.onSuccess takes no arguments.
     */
    @Override
    public void submitOdometer(SubmitOdometerModel odometer, Callbacks.OnRequestComplete callback) {
        createService();
        // The model is handed to the service as is; how it is encoded is set by the APIService
        // declaration and the Gson converter.
        Call<Object> call = service.submitOdometer(odometer);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // Because the body is ignored, a 2xx reply with any content, or with no
                    // content at all, is reported the same way.
                    callback.onSuccess();
                }else{
                    try {
                        // The error path is the same as in the typed methods even though the
                        // success path never reads a body: the raw error text still reaches
                        // onError.
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }


    /**
     * Fetches the company list with no argument and parses it into List<Company>, following the
     * same path as getBranch.
     */
    @Override
    public void getCompany(Callbacks.OnCompaniesComplete callback){
        createService();
        Call<Object> call = service.getCompany();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // An empty JSON array yields an empty list, which a caller can tell apart from
                    // the null it gets when the body itself is null.
                    List<Company> companyList = gson.fromJson(responseStr, new TypeToken<List<Company>>() { }.getType());
                    callback.onSuccess(companyList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts a RequestModel and expects the server to reply with one JSON value that is read as a
     * String.
     */
    @Override
    public void register(RequestModel requestModel, Callbacks.OnRegisterComplete callback){
        createService();
        Call<Object> call = service.register(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Parsing into String.class accepts a JSON string, a bare number or a boolean.
                    // A number goes through the Double round trip: a reply of 42 reaches the
                    // callback as "42.0", and responseStr holds 42.0 as well.
                    String registerStatement = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(registerStatement,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Requests product sales for one branch between startDate and endDate. Both dates are sent
     * exactly as given; companySales, by contrast, rewrites slashes first.
     */
    @Override
    public void sales(String branchId,String startDate, String endDate,final Callbacks.OnProductSalesComplete callback){
        createService();
        // No null check is made on branchId or the dates; they are handed to the service as they
        // are.
        Call<Object> call = service.sales(branchId,startDate, endDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Rows are parsed as ProductSale, the same model companySales and getPumpSales
                    // return.
                    List<ProductSale> productSaleList = gson.fromJson(responseStr, new TypeToken<List<ProductSale>>() { }.getType());
                    callback.onSuccess(productSaleList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Requests product sales for a whole company over a period. It reports through the same
     * OnProductSalesComplete callback as sales and gives the same List<ProductSale> result.
     */
    @Override
    public void companySales(String companyId,String startDate, String endDate,final Callbacks.OnProductSalesComplete callback){
        createService();
        // Every slash in both dates becomes a hyphen, so a value shaped dd/MM/yyyy is sent as
        // dd-MM-yyyy, while other separators pass through unchanged. A null startDate or endDate
        // throws NullPointerException here, before any request exists, and the callback is never
        // called.
        String start = startDate.replace("/", "-");
        String end = endDate.replace("/", "-");
        // Only the rewritten start and end are sent; the original strings are not used after this
        // point.
        Call<Object> call = service.companySales(companyId,start, end);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Same ProductSale parsing as sales, so a caller can treat branch and company
                    // totals with one code path.
                    List<ProductSale> productSaleList = gson.fromJson(responseStr, new TypeToken<List<ProductSale>>() { }.getType());
                    callback.onSuccess(productSaleList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the whole RequestModel and parses the reply into List<ProductSalesDaily>. Which model
     * fields matter is set by the APIService declaration and the server, not by this method.
     */
    @Override
    public void dailySales(RequestModel requestModel,final Callbacks.OnProductSalesDailyComplete callback){
        createService();
        // The model is sent without any field being read here, so no field of it has to be
        // non-null on this side.
        Call<Object> call = service.dailySales(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as ProductSalesDaily; an empty array means no rows
                    // for the requested period.
                    List<ProductSalesDaily> productSaleDailyList = gson.fromJson(responseStr, new TypeToken<List<ProductSalesDaily>>() { }.getType());
                    callback.onSuccess(productSaleDailyList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Same shape as dailySales but with ProductSalesMonthly rows and a callback type of its own,
     * so the two reports can go to different listeners.
     */
    @Override
    public void monthlySales(RequestModel requestModel,final Callbacks.OnProductSalesMonthlyComplete callback){
        createService();
        Call<Object> call = service.monthlySales(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Numeric fields pass through the Double round trip, so whole amounts show
                    // with a trailing .0 in responseStr but parse back unchanged.
                    List<ProductSalesMonthly> productSaleMonthlyList = gson.fromJson(responseStr, new TypeToken<List<ProductSalesMonthly>>() { }.getType());
                    callback.onSuccess(productSaleMonthlyList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
       });
    }

    /**
     * Posts a RequestModel to record a transaction and returns the server's reply as a String
     * through OnRecordTransComplete.
     */
    @Override
    public void recordTrans(RequestModel requestModel,final Callbacks.OnRecordTransComplete callback){
        createService();
        Call<Object> call = service.recordTrans(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Same String parsing as register: a JSON string passes through unchanged, and
                    // a bare number arrives in decimal form, such as 1 becoming "1.0".
                    String recordedTransResponse = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(recordedTransResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by branch id and start date only; no end date is sent. Returns TankSale rows.
     */
    @Override
    public void getTankSales(String branchId,String startDate, final Callbacks.OnGetTankSalesComplete callback) {
        // The proxy is refreshed here, as in every method, before the branch and date are read.
        createService();
        // Only the branch id and start date are passed; no end date is sent.
        Call<Object> call = service.getTankSales(branchId,startDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each TankSale row is parsed from the reply; an empty array means the server
                    // had no rows for that branch and date.
                    List<TankSale> tankSaleList = gson.fromJson(responseStr, new TypeToken<List<TankSale>>() { }.getType());
                    callback.onSuccess(tankSaleList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed only by branch and start date like getTankSales, but its rows are parsed as
     * ProductSale, the same model sales and companySales return.
     */
    @Override
    public void getPumpSales(String branchId,String startDate, final Callbacks.OnGetPumpSalesComplete callback) {
        createService();
        Call<Object> call = service.getPumpSales(branchId,startDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The result reaches OnGetPumpSalesComplete, a different callback type from
                    // the sales methods, even though the element type is the same.
                    List<ProductSale> pumpSaleList = gson.fromJson(responseStr, new TypeToken<List<ProductSale>>() { }.getType());
                    callback.onSuccess(pumpSaleList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by branch and start date like the other single-date reports. The rows come back as
     * AmountVM, the same type cashOut sends to the server.
     */
    @Override
    public void getBankTrans(String branchId,String startDate, final Callbacks.OnGetBankTransComplete callback) {
        createService();
        Call<Object> call = service.getBankTrans(branchId,startDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Amounts are numbers read as Double first, so 2500 shows as 2500.0 in
                    // responseStr, while the AmountVM field gets the value Gson parses from that
                    // text.
                    List<AmountVM> bankTransList = gson.fromJson(responseStr, new TypeToken<List<AmountVM>>() { }.getType());
                    callback.onSuccess(bankTransList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by branch and start date; the rows are parsed as PosVoucherSale and go to
     * OnGetPosVoucherSalesComplete.
     */
    @Override
    public void getPosVoucherSales(String branchId,String startDate, final Callbacks.OnGetPosVoucherSalesComplete callback) {
        createService();
        Call<Object> call = service.getPosVoucherSales(branchId,startDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // An empty JSON array gives an empty list; a null body gives a null list and
                    // the text null.
                    List<PosVoucherSale> eodPosVoucherSales = gson.fromJson(responseStr, new TypeToken<List<PosVoucherSale>>() { }.getType());
                    callback.onSuccess(eodPosVoucherSales,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and reads the reply as one EndOfDayReport object rather than a list.
     */
    @Override
    public void accountSummary(RequestModel requestModel,final Callbacks.OnAccountSummaryComplete callback){
        createService();
        Call<Object> call = service.accountSummary(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The whole report is one Gson parse, so any JSON field the report model lacks
                    // is dropped silently, while responseStr still carries it.
                    EndOfDayReport endOfDayReport = gson.fromJson(responseStr, EndOfDayReport.class);
                    callback.onSuccess(endOfDayReport,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Looks branches up by company id and reports through the same callback type as getBranch.
     */
    @Override
    public void branches(String companyId,final Callbacks.OnBranchesComplete callback){
        // Refreshes the proxy before the company id is used, the same setup the no-argument
        // getBranch does.
        createService();
        Call<Object> call = service.branches(companyId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Same List<Branch> parsing as getBranch, so the callback cannot tell from its
                    // arguments which lookup produced the list.
                    List<Branch> branchList = gson.fromJson(responseStr, new TypeToken<List<Branch>>() { }.getType());
                    callback.onSuccess(branchList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Looks up the tanks of the branch in the RequestModel. Only the branch id, as a string, is
     * sent; the rest of the model is not.
     */
    @Override
    public void tanks(RequestModel requestModel,final Callbacks.OnTanksComplete callback){
        createService();
        // getBranchId() must be non-null. Calling toString on null throws NullPointerException
        // right here, before the request exists, and the callback never hears about it.
        Call<Object> call = service.tanks(requestModel.getBranchId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    List<Tank> tankList = gson.fromJson(responseStr, new TypeToken<List<Tank>>() { }.getType());
                    callback.onSuccess(tankList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        // Copies the HTTP status onto the parsed Error; no other method here does
                        // this. If parseErrorJson returned null, this call throws and the catch
                        // reports the generic error instead.
                        newError.setStatusCode(response.code());
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and parses the reply into List<TankTransaction>.
     */
    @Override
    public void tankTrans(RequestModel requestModel,final Callbacks.OnTankTransComplete callback){
        createService();
        Call<Object> call = service.tankTrans(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element must be a JSON object that maps onto TankTransaction. Unknown
                    // fields are ignored by Gson, and missing ones keep their Java defaults.
                    List<TankTransaction> tankTransactionList = gson.fromJson(responseStr, new TypeToken<List<TankTransaction>>() { }.getType());
                    callback.onSuccess(tankTransactionList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Same request shape, reply type and callback type as tankTrans, but a different APIService
     * call, so a listener written for tank transactions can also show discharges.
     */
    @Override
    public void tankDischarge(RequestModel requestModel,final Callbacks.OnTankTransComplete callback){
        createService();
        Call<Object> call = service.tankDischarge(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Parsed exactly as in tankTrans, so callers get the same TankTransaction
                    // fields for both kinds of movement.
                    List<TankTransaction> tankTransactionList = gson.fromJson(responseStr, new TypeToken<List<TankTransaction>>() { }.getType());
                    callback.onSuccess(tankTransactionList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts a RequestModel for a tank fill and passes the server's reply on as a String.
     */
    @Override
    public void fillTank(RequestModel requestModel,final Callbacks.OnFillTankComplete callback){
        createService();
        Call<Object> call = service.fillTank(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The reply must be a single JSON string, number or boolean for this parse;
                    // numbers arrive in decimal form, such as 5 becoming "5.0".
                    String fillTankResponse = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(fillTankResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a TankDipRequest and reads the reply into a TankFillVM. endFill uses the same request,
     * reply and callback types, so one listener can follow both ends of a fill.
     */
    @Override
    public void startFill(TankDipRequest tank, final Callbacks.OnTankFillComplete callback){
        createService();
        Call<Object> call = service.startFill(tank);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The parsed TankFillVM and its JSON text both go to OnTankFillComplete.
                    TankFillVM fillTankResponse = gson.fromJson(responseStr, TankFillVM.class);
                    callback.onSuccess(fillTankResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Closing half of a fill, paired with startFill; only the APIService call it makes is
     * different.
     */
    @Override
    public void endFill(TankDipRequest tank, final Callbacks.OnTankFillComplete callback){
        createService();
        Call<Object> call = service.endFill(tank);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Parsed the same way as the startFill reply, so a caller can compare the two
                    // TankFillVM results directly.
                    TankFillVM endTankFillResponse = gson.fromJson(responseStr, TankFillVM.class);
                    callback.onSuccess(endTankFillResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel for a tank dip and returns the reply as a String through
     * OnTankDipComplete; dipping, below, is the call that loads past readings.
     */
    @Override
    public void tankDip(RequestModel requestModel,final Callbacks.OnTankDipComplete callback){
        createService();
        Call<Object> call = service.tankDip(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // As with the other String replies, a number sent by the server arrives in
                    // decimal form, such as 3 becoming "3.0".
                    String tankDipResponse = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(tankDipResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Loads dip readings for one tank over a period by sending four values from the RequestModel,
     * not the model itself.
     */
    @Override
    public void dipping(RequestModel requestModel,final Callbacks.OnDipLoadComplete callback){
        createService();
        // Branch id, start and end go to the service as they are, but the tank id is converted
        // with toString. getTankId() must therefore be non-null, or a NullPointerException is
        // thrown before any request is made.
        Call<Object> call = service.dipping(requestModel.getBranchId(),requestModel.getTankId().toString(),requestModel.getStart(),requestModel.getEnd());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each reading is parsed as a Dipping row; an empty array means no readings in
                    // the period.
                    List<Dipping> dippingList = gson.fromJson(responseStr, new TypeToken<List<Dipping>>() { }.getType());
                    callback.onSuccess(dippingList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the pumps of a branch, keyed by the branch id string, and parses them into List<Pump>.
     */
    @Override
    public void pumps(String branchId,final Callbacks.OnPumpsComplete callback){
        createService();
        Call<Object> call = service.pumps(branchId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The list goes to OnPumpsComplete, which truckPumps also uses.
                    List<Pump> pumpList = gson.fromJson(responseStr, new TypeToken<List<Pump>>() { }.getType());
                    callback.onSuccess(pumpList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the pumps of a truck and reports through OnPumpsComplete like pumps, so the same list
     * handling works for branch pumps and truck pumps.
     */
    @Override
    public void truckPumps(String truckId,final Callbacks.OnPumpsComplete callback){
        createService();
        Call<Object> call = service.truckPumps(truckId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Parsed into the same List<Pump> type as pumps; nothing in the result records
                    // whether it came from a truck or a branch.
                    List<Pump> pumpList = gson.fromJson(responseStr, new TypeToken<List<Pump>>() { }.getType());
                    callback.onSuccess(pumpList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Fetches one pump by the id in the RequestModel and returns a single Pump.
     */
    @Override
    public void pumpDetail(RequestModel requestModel,final Callbacks.OnPumpDetailComplete callback){
        createService();
        // getId() must be non-null because toString is called on it before the request is built; a
        // null id throws here and the callback is not called.
        Call<Object> call = service.pumpDetail(requestModel.getId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // TypeToken<Pump> resolves to the plain Pump class, so this parse behaves
                    // exactly like fromJson(responseStr, Pump.class).
                    Pump pump = gson.fromJson(responseStr, new TypeToken<Pump>() { }.getType());
                    callback.onSuccess(pump,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Loads pump transactions for a period by sending five query values pulled from the
     * RequestModel.
     */
    @Override
    public void pumpTrans(RequestModel requestModel,final Callbacks.OnPumpTransComplete callback){
        createService();
        // A missing pump id is sent as the empty string instead of throwing. For example, a model
        // with no pump id, a branch id and isEsales true still makes a request, with "" in the
        // pump position.
        String pumpId = requestModel.getPumpId() == null? "": requestModel.getPumpId().toString();
        // Start, end and branch id are passed without conversion or checks; isEsales supplies the
        // fifth argument.
        Call<Object> call = service.pumpTrans(pumpId,requestModel.getStart(),requestModel.getEnd(),requestModel.getBranchId(), requestModel.isEsales());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Rows are PumpTransaction, the same type rtt returns through the same
                    // callback type.
                    List<PumpTransaction> pumpTransaction = gson.fromJson(responseStr, new TypeToken<List<PumpTransaction>>() { }.getType());
                    callback.onSuccess(pumpTransaction,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and parses the reply into List<VoucherShift>.
     */
    @Override
    public void voucherShifts(RequestModel requestModel,final Callbacks.OnVoucherShiftsComplete callback){
        createService();
        Call<Object> call = service.voucherShifts(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // An empty array means no voucher shifts match; a null body gives null and the
                    // text null.
                    List<VoucherShift> vouchers = gson.fromJson(responseStr, new TypeToken<List<VoucherShift>>() { }.getType());
                    callback.onSuccess(vouchers,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Checks a voucher for a branch using the branch id, tag and token from the RequestModel.
     */
    @Override
    public void verifyVoucher(RequestModel requestModel,final Callbacks.OnVerifyVoucherComplete callback){
        createService();

        // Only the branch id is converted with toString, so it must be non-null; tag and token go
        // through as they are, null included.
        Call<Object> call = service.verifyVoucher(requestModel.getBranchId().toString(),requestModel.getTag(),requestModel.getToken());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The reply is read as one VoucherResponse object.
                    VoucherResponse verificationResponse = gson.fromJson(responseStr, VoucherResponse.class);

                    callback.onSuccess(verificationResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and returns the server's reply as a String through
     * OnDeviceSalesComplete.
     */
    @Override
    public void deviceSales(RequestModel requestModel,final Callbacks.OnDeviceSalesComplete callback){
        createService();
        Call<Object> call = service.deviceSales(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // A JSON string passes through unchanged here; a bare number arrives in
                    // decimal form after the Double round trip.
                    String deviceSales = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(deviceSales,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends an AuthorizeCardRequest but reuses OnDeviceSalesComplete as its callback type, so the
     * listener gets the reply as a String in the same way as deviceSales.
     */
    @Override
    public void authorizeCard(AuthorizeCardRequest cardRequest,final Callbacks.OnDeviceSalesComplete callback){
        createService();
        Call<Object> call = service.authorizeCard(cardRequest);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The same String parse as deviceSales; the listener cannot tell from its
                    // arguments which of the two requests produced the reply.
                    String authorizeCardResponse = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(authorizeCardResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a QuickFuelRequest and reads the reply into a QuickFuelResponse; reverseQuickFuel is
     * the matching call with its own request and response models.
     */
    @Override
    public void quickFuel(QuickFuelRequest request,final Callbacks.OnQuickFuelComplete callback){
        createService();
        Call<Object> call = service.quickFuel(request);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // One object is parsed; its JSON text goes along so a caller can keep the raw
                    // reply.
                    QuickFuelResponse quickFuelResponse = gson.fromJson(responseStr, QuickFuelResponse.class);
                    callback.onSuccess(quickFuelResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a ReverseQuickFuelRequest and reads the reply into a ReverseQuickFuelResponse through
     * its own callback type.
     */
    @Override
    public void reverseQuickFuel(ReverseQuickFuelRequest request,final Callbacks.OnReverseQuickFuelComplete callback){
        createService();
        Call<Object> call = service.reverseQuickFuel(request);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Parsed the same way as the quickFuel reply, but into the reverse response
                    // model.
                    ReverseQuickFuelResponse reverseQuickFuelResponse = gson.fromJson(responseStr, ReverseQuickFuelResponse.class);
                    callback.onSuccess(reverseQuickFuelResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and parses the reply into List<EOD_Transaction>.
     */
    @Override
    public void pastTransactions(RequestModel requestModel,final Callbacks.OnPastTransactionsComplete callback){
        createService();
        // The service method is lastTransactions; its name differs from this one, so look it up
        // under that name in APIService.
        Call<Object> call = service.lastTransactions(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element becomes an EOD_Transaction; an empty array gives an empty list.
                    List<EOD_Transaction> pastTransactions = gson.fromJson(responseStr, new TypeToken<List<EOD_Transaction>>() { }.getType());
                    callback.onSuccess(pastTransactions,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to update sales and returns the reply as a String through
     * OnUpdateSalesComplete.
     */
    @Override
    public void updateSales(RequestModel requestModel,final Callbacks.OnUpdateSalesComplete callback){
        createService();
        Call<Object> call = service.updateSales(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // A reply that is a JSON string passes through unchanged; a numeric reply
                    // arrives in decimal form.
                    String updateSales = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(updateSales,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the whole RequestModel and parses List<PumpTransaction>, reusing OnPumpTransComplete
     * from pumpTrans.
     */
    @Override
    public void rtt(RequestModel requestModel,final Callbacks.OnPumpTransComplete callback){
        createService();
        // Unlike pumpTrans, no field is read from the model here, so none of its fields needs to
        // be non-null on this side.
        Call<Object> call = service.rtt(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Same element type as pumpTrans, so a listener built for pump transactions
                    // can show this result without changes.
                    List<PumpTransaction> pumpTransactionList = gson.fromJson(responseStr, new TypeToken<List<PumpTransaction>>() { }.getType());
                    callback.onSuccess(pumpTransactionList,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists product prices for the branch in the RequestModel, sending only the branch id.
     */
    @Override
    public void prodPrices(RequestModel requestModel,final Callbacks.OnProductPricesComplete callback){
        createService();
        // getBranchId() must be non-null because toString is called before the request is built.
        Call<Object> call = service.prodPrices(requestModel.getBranchId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Prices are numbers read as Double first, so 650 appears as 650.0 in
                    // responseStr; the ProductPrice fields get the value Gson parses from that
                    // text.
                    List<ProductPrice> productPrices = gson.fromJson(responseStr, new TypeToken<List<ProductPrice>>() { }.getType());
                    callback.onSuccess(productPrices,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the staff of the branch in the RequestModel, sending only the branch id as a string.
     */
    @Override
    public void staff(RequestModel requestModel,final Callbacks.OnStaffComplete callback){
        createService();
        // A null branch id throws NullPointerException here, synchronously, and no callback is
        // called.
        Call<Object> call = service.staff(requestModel.getBranchId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as Staff; an empty array gives an empty list.
                    List<Staff> staffs = gson.fromJson(responseStr, new TypeToken<List<Staff>>() { }.getType());
                    callback.onSuccess(staffs,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Creates a staff member. The branch id is sent as a string in the first argument and again
     * inside the whole RequestModel in the second.
     */
    @Override
    public void createStaff(RequestModel requestModel,final Callbacks.OnCreateStaffComplete callback){
        createService();
        // getBranchId() must be non-null for the toString call; the model itself is passed
        // unchanged.
        Call<Object> call = service.CreateStaff(requestModel.getBranchId().toString(), requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // TypeToken<String> is the same as String.class here, so the reply must be
                    // readable as one JSON string, number or boolean.
                    String staffCreateResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(staffCreateResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to create a shift and returns the reply as a String through
     * OnCreateShiftComplete.
     */
    @Override
    public void createShift(RequestModel requestModel,final Callbacks.OnCreateShiftComplete callback){
        createService();
        Call<Object> call = service.createShift(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // A numeric reply, such as an id sent as a number, arrives in decimal form: 12
                    // becomes "12.0".
                    String createShiftResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(createShiftResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to assign a shift and returns the reply as a String through
     * OnAssignShiftComplete.
     */
    @Override
    public void assignShift(RequestModel requestModel,final Callbacks.OnAssignShiftComplete callback){
        createService();
        Call<Object> call = service.assignShift(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The same String parse as createShift; the model itself is sent with no field
                    // read here.
                    String assignShiftResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(assignShiftResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the shifts of the branch in the RequestModel, sending the branch id as a string.
     */
    @Override
    public void shift(RequestModel requestModel,final Callbacks.OnShiftsLoadComplete callback){
        createService();
        // getBranchId() must be non-null, or a NullPointerException is thrown before the request
        // exists.
        Call<Object> call = service.shift(requestModel.getBranchId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as Shift; shiftAssignments takes one shift's id and
                    // lists its assignments.
                    List<Shift> shifts = gson.fromJson(responseStr, new TypeToken<List<Shift>>() { }.getType());
                    callback.onSuccess(shifts,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the assignments of one shift, keyed by the shift id in the RequestModel.
     */
    @Override
    public void shiftAssignments(RequestModel requestModel,final Callbacks.OnShiftAssignmentsLoadComplete callback){
        createService();
        // getShiftId() must be non-null because toString is called on it synchronously; other
        // model fields are not sent.
        Call<Object> call = service.shiftAssignments(requestModel.getShiftId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element becomes a ShiftAssignment; an empty array means no one is
                    // assigned.
                    List<ShiftAssignment> shiftAssignments = gson.fromJson(responseStr, new TypeToken<List<ShiftAssignment>>() { }.getType());
                    callback.onSuccess(shiftAssignments,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel and shares OnDepositComplete with deposit, so both deliver a String
     * reply to the same kind of listener.
     */
    @Override
    public void shiftDeposit(RequestModel requestModel,final Callbacks.OnDepositComplete callback){
        createService();
        Call<Object> call = service.shiftDeposit(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // As with the other String replies, a number arrives in decimal form after the
                    // Double round trip.
                    String shiftDepositResponse = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(shiftDepositResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to close a shift and returns the reply as a String through
     * OnCloseShiftComplete.
     */
    @Override
    public void closeShift(RequestModel requestModel, final Callbacks.OnCloseShiftComplete callback) {
        createService();
        Call<Object> call = service.closeShift(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // TypeToken<String> here is the same as String.class.
                    String shiftCloseResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(shiftCloseResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }

    public void closeVoucherShift(RequestModel requestModel, final Callbacks.OnCloseVoucherShiftComplete callback){
        createService();
        Call<Object> call = service.closeVoucherShift(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // TypeToken<VoucherShiftCloseResponse> resolves to the plain class, so this is
                    // the same as passing the class literal.
                    VoucherShiftCloseResponse closeResponse = gson.fromJson(responseStr, new TypeToken<VoucherShiftCloseResponse>() { }.getType());
                    callback.onSuccess(closeResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Loads the state list with no argument and parses it into List<State>.
     */
    @Override
    public void states(final Callbacks.OnStatesLoadComplete callback) {
        createService();
        Call<Object> call = service.states();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // An empty array gives an empty list; a null body gives a null list and the
                    // text null.
                    List<State> states = gson.fromJson(responseStr, new TypeToken<List<State>>() { }.getType());
                    callback.onSuccess(states,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }


    /**
     * Keyed by branch id. Returns a single BranchWallet, not a list.
     */
    @Override
    public void getBranchWallet(String branchId, final Callbacks.OnBranchWalletLoadComplete callback) {
        // Refreshes the proxy before the branch id is used, as every method does.
        createService();
        Call<Object> call = service.getBranchWallet(branchId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // One BranchWallet object is parsed; addBranchWallet sends that same type back
                    // to the server.
                    BranchWallet branchWallet = gson.fromJson(responseStr, BranchWallet.class);
                    callback.onSuccess(branchWallet,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a BranchWallet and reports success with no data; the reply body is not read.
     */
    @Override
    public void addBranchWallet(BranchWallet wallet, final Callbacks.OnRequestComplete callback){
        createService();
        Call<Object> call = service.addBranchWallet(wallet);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // Any 2xx status counts, whatever the body holds.
                    callback.onSuccess();
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists bank accounts for the branch in the RequestModel as List<BankAccount>. banks, below,
     * takes no id and returns a different model, BankModel.
     */
    @Override
    public void bankAccounts(RequestModel requestModel, final Callbacks.OnBanksLoadComplete callback) {
        createService();
        // getBranchId() must be non-null because toString is called before the request is built.
        Call<Object> call = service.bankAccounts(requestModel.getBranchId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as BankAccount; an empty array gives an empty list.
                    List<BankAccount> bankAccounts = gson.fromJson(responseStr, new TypeToken<List<BankAccount>>() { }.getType());
                    callback.onSuccess(bankAccounts,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by branch id, with the Deposit sent alongside. The reply is read as a String.
     */
    @Override
    public void deposit(String branchId, Deposit deposit, final Callbacks.OnDepositComplete callback){
        // Refreshes the proxy before the branch id and Deposit are handed to the service.
        createService();
        Call<Object> call = service.deposit(branchId, deposit);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The reply must be a JSON string, number or boolean; a number arrives in
                    // decimal form, such as 1 becoming "1.0".
                    String depositResponse = gson.fromJson(responseStr, String.class);
                    callback.onSuccess(depositResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by branch id with start and end passed as given. Returns Deposit rows.
     */
    @Override
    public void getDeposits(String branchId,String start, String end, final Callbacks.OnDepositsLoadComplete callback) {
        // Refreshes the proxy before the branch id and dates are used; the dates are not
        // rewritten, unlike in companySales.
        createService();
        Call<Object> call = service.getDeposits(branchId,start, end);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element becomes a Deposit, the same type deposit sends; amounts pass
                    // through the Double round trip in responseStr.
                    List<Deposit> deposits = gson.fromJson(responseStr, new TypeToken<List<Deposit>>() { }.getType());
                    callback.onSuccess(deposits, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by branch id with the amount in an AmountVM. Status only: any 2xx is success.
     */
    @Override
    public void cashOut(String branchId,AmountVM vm, final Callbacks.OnRequestComplete callback) {
        // Refreshes the proxy before the branch id and AmountVM are handed to the service.
        createService();
        Call<Object> call = service.cashOut(branchId,vm);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // The reply body is not read, so a caller gets no confirmation data beyond the
                    // status.
                    callback.onSuccess();
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Calls service.getExpenses with the branch id and period. Returns Expense rows.
     */
    @Override
    public void expenses(String branchId,String start, String end, final Callbacks.OnExpensesLoadComplete callback) {
        // Refreshes the proxy before the branch id and dates are handed to the service.
        createService();
        Call<Object> call = service.getExpenses(branchId,start, end);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as Expense; recordExpense is the call that adds one.
                    List<Expense> expenses = gson.fromJson(responseStr, new TypeToken<List<Expense>>() { }.getType());
                    callback.onSuccess(expenses, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to record an expense and returns the reply as a String through
     * OnRecordExpenseComplete.
     */
    @Override
    public void recordExpense(RequestModel requestModel, final Callbacks.OnRecordExpenseComplete callback) {
        createService();
        Call<Object> call = service.recordExpense(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // A JSON string passes through unchanged; a numeric reply arrives in decimal
                    // form.
                    String recordExpenseResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(recordExpenseResponse,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    } catch (NullPointerException | IOException e) {
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }

    /**
     * Posts the RequestModel. Its callback type, OnRecordRequestComplete, is shared with
     * requestImage, so a listener receives a String reply from either call.
     */
    @Override
    public void recordRequest(RequestModel requestModel, final Callbacks.OnRecordRequestComplete callback) {
        createService();
        Call<Object> call = service.recordRequest(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Same String parse as the other record calls; TypeToken<String> equals
                    // String.class.
                    String recordRequestResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(recordRequestResponse,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }

    /**
     * Posts the RequestModel to record a price change and returns the reply as a String through
     * OnPriceChangeComplete.
     */
    @Override
    public void priceChange(RequestModel requestModel, final Callbacks.OnPriceChangeComplete callback) {
        createService();
        Call<Object> call = service.priceChange(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // A numeric reply such as a new price of 617 arrives as "617.0" because of the
                    // Double round trip.
                    String recordPriceChangeResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(recordPriceChangeResponse,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Uploads one multipart part exactly as the caller built it, including its form name and
     * content type; nothing is added here.
     */
    @Override
    public void requestImage(MultipartBody.Part file, final Callbacks.OnRecordRequestComplete callback) {
        createService();
        // The part is handed to the service unchanged.
        Call<Object> call = service.requestImage(file);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The reply is read as a String and goes to OnRecordRequestComplete, the same
                    // callback type recordRequest uses.
                    String imageUploadResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(imageUploadResponse, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Loads a list of plain strings with no argument; getVolumes returns its list through the same
     * OnMPropertiesLoadComplete type.
     */
    @Override
    public void mProperties(final Callbacks.OnMPropertiesLoadComplete callback) {
        createService();
        Call<Object> call = service.mProperties();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Elements must be JSON strings, numbers or booleans. Numbers go through the
                    // Double round trip, so 20 becomes "20.0".
                    List<String> mProperties = gson.fromJson(responseStr, new TypeToken<List<String>>() { }.getType());
                    callback.onSuccess(mProperties,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists maintenance requests for the id in the RequestModel; resolveRequest is the call that
     * acts on one of them.
     */
    @Override
    public void mRequests(RequestModel requestModel,final Callbacks.OnMaintenanceRequestsLoadComplete callback) {
        createService();
        // getId() must be non-null because toString is called on it before the request is built.
        Call<Object> call = service.mRequests(requestModel.getId().toString());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as MaintenanceRequest; an empty array gives an empty
                    // list.
                    List<MaintenanceRequest> mRequests = gson.fromJson(responseStr, new TypeToken<List<MaintenanceRequest>>() { }.getType());
                    callback.onSuccess(mRequests,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts the RequestModel to resolve a maintenance request and returns the reply as a String.
     */
    @Override
    public void resolveRequest(RequestModel requestModel, final Callbacks.OnResolveRequestComplete callback) {
        createService();
        Call<Object> call = service.resolveRequest(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Same String parse as the other record calls; a numeric reply arrives in
                    // decimal form.
                    String resolveRequestResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(resolveRequestResponse,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }

    /**
     * Posts the RequestModel to add a bank and returns the reply as a String through
     * OnAddBankComplete.
     */
    @Override
    public void addBank(RequestModel requestModel, final Callbacks.OnAddBankComplete callback) {
        createService();
        Call<Object> call = service.addBank(requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // TypeToken<String> is equivalent to String.class here.
                    String addBankResponse = gson.fromJson(responseStr, new TypeToken<String>() { }.getType());
                    callback.onSuccess(addBankResponse,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }

    /**
     * Lists banks with no argument and parses List<BankModel>, a different model from the
     * BankAccount rows of bankAccounts.
     */
    @Override
    public void banks(final Callbacks.OnBanksComplete callback) {
        createService();
        Call<Object> call = service.banks();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // An empty array gives an empty list; a null body gives a null list and the
                    // text null.
                    List<BankModel> bankModelList = gson.fromJson(responseStr, new TypeToken<List<BankModel>>() { }.getType());
                    callback.onSuccess(bankModelList,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Reads a plain value from the reply without the toJson and fromJson round trip the other
     * methods use. The callback gets only the cleaned string, with no raw copy.
     */
    @Override
    public void getCode(final Callbacks.OnStringRequestComplete callback) {
        createService();
        Call<Object> call = service.getCode();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // Stays empty when the body is null, so a 2xx reply with no content still
                    // reports success, with "".
                    String code = "";
                    // Takes toString of whatever Gson built for Object and removes every double
                    // quote. A JSON string ABC123 arrives as ABC123, while a JSON number 1500 was
                    // read as a Double and becomes "1500.0".
                    if(response.body() != null)
                        code = response.body().toString().replaceAll("\"", "");
                    // Only one argument is passed, unlike the typed callbacks, which also receive
                    // the JSON text.
                    callback.onSuccess(code);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by truck id and a period. The reply is an envelope, not a bare list.
     */
    @Override
    public void getSchedules(String truckId,String startDate, String endDate, final Callbacks.OnSchedulesLoadComplete callback) {
        // Refreshes the proxy before the truck id and dates are handed to the service unchanged.
        createService();
        Call<Object> call = service.getSchedules(truckId,startDate, endDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The whole reply is parsed as a ScheduleResponse envelope.
                    ScheduleResponse scheduleResponse = gson.fromJson(responseStr, ScheduleResponse.class);
                    // Only getData() of the envelope reaches the callback as its first argument,
                    // while responseStr still holds the whole envelope, so the two arguments
                    // describe different JSON.
                    callback.onSuccess(scheduleResponse.getData(),responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by truck id and a period like getSchedules, and likewise unwraps an envelope, here a
     * VouchersResponse.
     */
    @Override
    public void getTruckVouchers(String truckId,String startDate, String endDate, final Callbacks.OnVouchersLoadComplete callback) {
        createService();
        Call<Object> call = service.getTruckVouchers(truckId, startDate, endDate);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The envelope is parsed in full even though only its data is handed on.
                    VouchersResponse vouchersResponse = gson.fromJson(responseStr, VouchersResponse.class);
                    // As in getSchedules, the first argument is the unwrapped data and the second
                    // is the full envelope text.
                    callback.onSuccess(vouchersResponse.getData(), responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * mappedToDriver is boxed, so it may be null; it is passed to the service as is. Returns Truck
     * rows.
     */
    @Override
    public void getTrucks(String companyId, String supervisorId,Boolean mappedToDriver, final Callbacks.OnTrucksLoadComplete callback){
        createService();
        Call<Object> call = service.getTrucks(companyId, supervisorId,mappedToDriver);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as Truck; an empty array gives an empty list.
                    List<Truck> trucks = gson.fromJson(responseStr, new TypeToken<List<Truck>>() { }.getType());
                    callback.onSuccess(trucks, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a Schedule to update its order status and reads a Schedule back from the reply.
     */
    @Override
    public void updateOrderStatus(Schedule schedule, final Callbacks.OnProductOrderUpdateComplete callback){
        createService();
        Call<Object> call = service.updateOrderStatus(schedule);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // This local schedule hides the method parameter of the same name. The
                    // callback gets the server's copy parsed from the reply, not the object that
                    // was sent.
                    Schedule schedule = gson.fromJson(responseStr, Schedule.class);
                    callback.onSuccess(schedule, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }


    /**
     * Sends a DriverLocationModel; any 2xx is success and the reply body is ignored.
     */
    @Override
    public void updateDriverLocation(DriverLocationModel locationModel,final Callbacks.OnRequestComplete callback) {
        createService();
        Call<Object> call = service.updateDriverLocation(locationModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // No data comes back, so a caller that needs the stored position must fetch it
                    // separately.
                    callback.onSuccess();
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Posts a PaymentNotification with Basic credentials built from its own serial number and
     * terminal id, which are also sent as separate arguments. The reply is read back as a
     * PaymentNotification.
     */
    @Override
    public void notifyPayment(PaymentNotification paymentNotification, Callbacks.OnNotifyPaymentComplete callback) {
        createService();

        // Serial number, a colon, then terminal id. String concatenation turns a null part into
        // the text null, so a missing serial number still yields a header instead of an exception.
        String auth = paymentNotification.getSerialNumber() + ":" + paymentNotification.getTerminalId();
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] data = auth.getBytes();
        // Base64.DEFAULT ends its output with a newline and breaks lines longer than 76
        // characters. For serial S1 and terminal T9, S1:T9 encodes to UzE6VDk= followed by a
        // newline.
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);

        String authHeader = "Basic " + base64;
        // Removes those newlines. OkHttp rejects a header value that contains one, so without this
        // the call would fail instead of being sent. The example header becomes Basic UzE6VDk=.
        authHeader = authHeader.replace("\n", "");

        // The header, terminal id, serial number and the notification itself are passed in this
        // order, matching the service method's parameters by position.
        Call<Object> call = service.notifyPayment(authHeader, paymentNotification.getTerminalId(), paymentNotification.getSerialNumber(), paymentNotification);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The reply is parsed into the same PaymentNotification type that was sent, so
                    // fields the server fills in show up on the returned copy.
                    PaymentNotification notification = gson.fromJson(responseStr, PaymentNotification.class);
                    callback.onSuccess(notification, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Builds the same Basic header from the request's serial number and terminal id as
     * notifyPayment, but sends only that header and the request body, and reads a POSInformation.
     */
    @Override
    public void getPOSInformation(PosInformationRequest requestModel, Callbacks.OnGetPOSInformationComplete callback){
        createService();

        // The same serial:terminal order as notifyPayment; swapping the two would produce a
        // different encoded value.
        String auth = requestModel.getSerialNumber() + ":" + requestModel.getTerminalId();
        byte[] data = auth.getBytes();
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);

        String authHeader = "Basic " + base64;
        // Same newline removal as in notifyPayment. A long serial and terminal pair whose encoding
        // passes 76 characters would otherwise also carry a line break in the middle.
        authHeader = authHeader.replace("\n", "");

        // Unlike notifyPayment, the terminal id and serial number are not passed as separate
        // arguments; they travel in the header and inside requestModel.
        Call<Object> call = service.getPOSInformation(authHeader,requestModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // One POSInformation object is parsed from the reply.
                    POSInformation posInformation = gson.fromJson(responseStr, POSInformation.class);
                    callback.onSuccess(posInformation,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Uses the same plain-value handling as getCode, here for the POS charge.
     */
    @Override
    public void getPOSCharge(final Callbacks.OnStringRequestComplete callback) {
        createService();
        Call<Object> call = service.getPOSCharge();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // Stays empty when the body is null, so a missing charge is reported as ""
                    // with success, not as an error.
                    String charge = "";
                    // A charge sent as the JSON number 50 comes out as "50.0", while one sent as
                    // the JSON string 50 comes out as 50, so the text depends on how the server
                    // encodes it.
                    if(response.body() != null)
                        charge = response.body().toString().replaceAll("\"", "");
                    // Only the cleaned string is passed; the raw reply is not.
                    callback.onSuccess(charge);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Sends a CardActivationModel and reads a CardActivationResponse through
     * OnCardActivationComplete.
     */
    @Override
    public void activateCard(CardActivationModel cardActivationModel, final Callbacks.OnCardActivationComplete callback){
        createService();
        Call<Object> call = service.activateCard(cardActivationModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // One object is parsed; its JSON text goes along so a caller can keep the raw
                    // reply.
                    CardActivationResponse cardActivationResponse = gson.fromJson(responseStr,CardActivationResponse.class);
                    callback.onSuccess(cardActivationResponse, responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by card number with the pin setup in the request. Status only: any 2xx is success.
     */
    @Override
    public void setupPin(String cardNumber, PinSetupRequest pinSetupRequest, final Callbacks.OnRequestComplete callback){
        createService();
        Call<Object> call = service.setupPin(cardNumber, pinSetupRequest);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // Success carries no data, since the reply body is never read.
                    callback.onSuccess();
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Submits a schedule fulfilment as multipart data: the schedule id, eight text fields already
     * wrapped as RequestBody, and three file parts, all built by the caller.
     */
    @Override
    public void fulfilSchedule(UUID scheduleId,
            RequestBody wayBillNo,
            RequestBody volume,
            RequestBody note,
            RequestBody repName,
            RequestBody ullage,
            RequestBody nh,
            RequestBody lh,
            RequestBody oh,
            MultipartBody.Part wayBillDoc,
            MultipartBody.Part managerSignature,
            MultipartBody.Part primaryWaybill,
            final Callbacks.OnScheduleFulfilmentComplete callback){
        // The proxy is refreshed before the eleven parts and the id are handed over; nothing in
        // them is checked or changed here.
        createService();

        // Arguments are passed by position in the order received. The APIService parameter order
        // must match, because swapping two RequestBody or two Part arguments would still compile
        // and would send values under the wrong names.
        Call<Object> call = service.fulfilSchedule(
                scheduleId,
                wayBillNo,
                volume,
                note,
                repName,
                ullage,
                nh,
                lh,
                oh,
                wayBillDoc,
                managerSignature,
                primaryWaybill
        );
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // The reply is read as one FulfilmentResponse; getWayBills can later list the
                    // waybills of the same schedule.
                    FulfilmentResponse fulfilmentResponse = gson.fromJson(responseStr, FulfilmentResponse.class);
                    callback.onSuccess(fulfilmentResponse,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });

    }

    /**
     * Starts work on a schedule by sending its UUID and a StartJourneyModel; any 2xx is success.
     */
    @Override
    public void startScheduleProcessing(UUID scheduleId, StartJourneyModel startJourneyModel, final Callbacks.OnRequestComplete callback){
        createService();
        // The UUID and the model are passed unchanged; how the UUID is written into the request is
        // set by the APIService declaration.
        Call<Object> call = service.startScheduleProcessing(scheduleId, startJourneyModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // The reply body is ignored, so success carries no data.
                    callback.onSuccess();
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by company UUID. Status only: any 2xx is success.
     */
    @Override
    public void arrivalNotification(UUID companyId, ArrivalNotificationModel model, final Callbacks.OnRequestComplete callback){
        createService();
        Call<Object> call = service.arrivalNotification(companyId, model);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // No reply data is read, so the callback gets no confirmation beyond the
                    // status.
                    callback.onSuccess();
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Lists the waybills of one schedule, keyed by its UUID, as List<WaybillResponse>.
     */
    @Override
    public void getWayBills(UUID scheduleId, final Callbacks.OnWaybillsComplete callback) {
        createService();
        Call<Object> call = service.getWayBills(scheduleId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // An empty array gives an empty list; a null body gives a null list and the
                    // text null.
                    List<WaybillResponse> wayBillList = gson.fromJson(responseStr, new TypeToken<List<WaybillResponse>>() { }.getType());
                    callback.onSuccess(wayBillList,responseStr);
                } else {
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Loads plain strings like mProperties, through the same callback type, so a listener cannot
     * tell from the type which list it received.
     */
    @Override
    public void getVolumes(final Callbacks.OnMPropertiesLoadComplete callback) {
        createService();
        Call<Object> call = service.getVolumes();
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Elements must be JSON strings, numbers or booleans. A numeric volume such as
                    // 33000 becomes "33000.0" after the Double round trip.
                    List<String> volumes = gson.fromJson(responseStr, new TypeToken<List<String>>() { }.getType());
                    callback.onSuccess(volumes,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Unlike the schedule calls, this one takes its id, the company's, as a String. Returns
     * FeedbackComment rows.
     */
    @Override
    public void getComments(String companyId, final Callbacks.OnCommentLoadComplete callback){
        createService();
        Call<Object> call = service.getComments(companyId);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    String responseStr = gson.toJson(response.body());
                    // Each element is parsed as FeedbackComment; feedback, below, is the call that
                    // posts one.
                    List<FeedbackComment> feedbackComments = gson.fromJson(responseStr, new TypeToken<List<FeedbackComment>>() { }.getType());
                    callback.onSuccess(feedbackComments,responseStr);
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }

    /**
     * Keyed by company id as a String. Status only: any 2xx is success.
     */
    @Override
    public void feedback(String companyId, FeedbackModel feedbackModel, final Callbacks.OnRequestComplete callback){
        createService();
        Call<Object> call = service.feedback(companyId, feedbackModel);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    // The reply body is not read, so a posted comment is not returned; getComments
                    // has to be called again to see it.
                    callback.onSuccess();
                }else{
                    try {
                        String errorJson = response.errorBody().string();
                        Error newError = parseErrorJson(errorJson);
                        callback.onError(newError.getMessage(), errorJson);
                    }catch (NullPointerException | IOException e){
                        e.printStackTrace();
                        callback.onError("error", errorParsingError);
                    }

                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                callback.onError(t.getMessage(), "");
            }
        });
    }


    // region Network
    private void createService() {
        // A new interceptor and OkHttpClient are built on every call, before the null check below.
        NetworkInterceptor networkInterceptor = new NetworkInterceptor(context);
        // Intercept() returns the OkHttpClient that Retrofit is given on its first build.
        OkHttpClient client = networkInterceptor.Intercept();
        // Retrofit tries converter factories in the order they were added and uses the first one
        // that accepts a type. An empty reply body is read as null first; other bodies go on to
        // Scalars, so String and primitive bodies are written and read as plain text. Gson handles
        // everything else, including every Call<Object> reply in this class. Retrofit also rejects
        // a base URL whose path does not end in "/"; a bare host like the default one is accepted.
        if (retrofit == null) {
            // Built only while retrofit is null. Because of this check, the client from the first
            // createService call is the one every later request goes through.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .client(client)
                    .addConverterFactory(new NullOnEmptyConverterFactory())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        // Asks the cached Retrofit for a new APIService proxy each time and stores it in the
        // shared field, which each request method reads right after this returns.
        service = retrofit.create(APIService.class);
    }
}
