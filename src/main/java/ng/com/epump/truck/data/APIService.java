/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface in which each method maps one
 * Java call to one request. Annotations give the verb and path, and parameters become path
 * segments, query strings, headers, JSON bodies or multipart parts. Retrofit builds the
 * implementation at runtime, and the Retrofit instance supplies the base URL and converters. Each
 * method returns a Call<Object> that has not run yet, so nothing is sent until the caller runs
 * execute or enqueue. Paths begin with a slash, so they resolve against the host root of the base
 * URL rather than being appended to any path the base URL has.
 */
package ng.com.epump.truck.data;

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
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every method returns Call<Object>, so the body is deserialized without a target model type.
 * Callers get whatever generic structure the configured converter produces and must map the fields
 * themselves. A Call can run only once, so clone it to retry a failed request.
 */
public interface APIService {

    /**
     * Only login sets an Accept header statically. It takes no token argument, and the credentials
     * travel in the LoginRequest body.
     */
    @Headers("Accept: application/json")
    @POST("/account/login")
    Call<Object> login(@Body LoginRequest data);

    /**
     * The token and the two device identifiers are passed per call as headers and sent exactly as
     * given. The caller must therefore pass the complete Authorization value, including any scheme
     * prefix the server expects. notifyPayment and getPOSInformation are the only methods here
     * that take a token argument.
     */
    @POST("/Pos/PaymentNotification")
    Call<Object> notifyPayment(
            @Header("Authorization") String token,
            @Header("TerminalID") String terminalId,
            @Header("SerialNumber") String serialNumber,
            @Body PaymentNotification param);

    @POST("/Pos/GetInformation")
    Call<Object> getPOSInformation(
            @Header("Authorization") String token,
            @Body PosInformationRequest posInfo);

    @POST("/Card/WebActivate")
    Call<Object> activateCard(@Body CardActivationModel card);

    /**
     * The card number goes into the URL path, and Retrofit URL-encodes it. A slash inside the
     * value becomes an escaped character in one segment rather than a new path level, and the PIN
     * data travels in the body.
     */
    @POST("/Card/SetupPin/{cardNumber}")
    Call<Object> setupPin(@Path("cardNumber") String number, @Body PinSetupRequest pinSetupRequest);

    @POST("/OrderFulfilment/UpdateDriverLocation")
    Call<Object> updateDriverLocation(@Body DriverLocationModel driverLocationModel);

    @POST("/FleetManagement/truck/SubmitOdometer")
    Call<Object> submitOdometer(@Body SubmitOdometerModel submitOdometerModel);

    /**
     * A UUID path value is written with toString, which gives the hyphenated 36-character form.
     */
    @POST("/FleetManagement/{companyId}/send-notification-mail")
    Call<Object> arrivalNotification(@Path("companyId") UUID companyId,
                                   @Body ArrivalNotificationModel arrivalNotificationModel);

    @GET("/FleetManagement/truck-driver")
    Call<Object> getDriverDetail();

    /**
     * The dates are sent as plain query strings, exactly as the caller formats them, and nothing
     * here enforces a format. If startDate or endDate is null, Retrofit drops that parameter from
     * the query.
     */
    @GET("/FleetManagement/{truckId}/truck-driver/schedules")
    Call<Object> getSchedules(@Path("truckId") String truckId,
                                        @Query("startDate") String startDate,
                                        @Query("endDate") String endDate);

    @POST("/api/reports/AccountSummary")
    Call<Object> accountSummary(@Body RequestModel requestModel);

    @GET("/FleetManagement/{companyId}/comment")
    Call<Object> getComments(@Path("companyId") String companyId);

    @GET("/Staff/BranchStaff/{branchId}")
    Call<Object> staff(@Path("branchId") String branchId);

    @GET("/POS/getCharge")
    Call<Object> getPOSCharge();

    @GET("/Company/ProductPrices/{id}")
    Call<Object> prodPrices(@Path("id") String id);

    @GET("/FleetManagement/{truckId}/truck/vouchers")
    Call<Object> getTruckVouchers(@Path("truckId") String truckId,
                                                    @Query("startDate") String startDate,
                                                    @Query("endDate") String endDate);
    @GET("/Branch/GetDailyCode")
    Call<Object> getCode();

    @GET("/fleetManagement/MyCompanies")
    Call<Object> getCompany();

    @GET("/company/Branches/{companyId}")
    Call<Object> branches(@Path("companyId") String companyId);

    @POST("/tank/StartFill")
    Call<Object> startFill(@Body TankDipRequest tankDipRequest);

    @POST("/tank/EndFill")
    Call<Object> endFill(@Body TankDipRequest tankDipRequest);

    @POST("/FleetManagement/{companyId}/feedback")
    Call<Object> feedback(@Path("companyId") String companyId, @Body FeedbackModel comment);

    @POST("/sale/authorizeCard")
    Call<Object> authorizeCard(@Body AuthorizeCardRequest request);

    /**
     * A null scheduleId omits the query parameter entirely, so the request goes out with no
     * scheduleId at all.
     */
    @GET("/FleetManagement/truck-driver/waybills")
    Call<Object> getWayBills(@Query("scheduleId") UUID scheduleId);

    @GET("/FleetManagement/truck-driver/preemptive-volumes")
    Call<Object> getVolumes();

    @Multipart
    @POST("/FleetManagement/truck-driver/schedule/{scheduleId}/fulfill")
    Call<Object> fulfilSchedule(@Path("scheduleId") UUID scheduleId,
                                            @Part("WayBillNo") RequestBody wayBillNo,
                                            @Part("VolumeProcessed") RequestBody volume,
                                            @Part("Note") RequestBody note,
                                            @Part("DepotRepName") RequestBody repName,
                                            @Part("Ullage") RequestBody ullage,
                                            @Part("Nh") RequestBody nh,
                                            @Part("Lh") RequestBody lh,
                                            @Part("Oh") RequestBody oh,
                                            @Part MultipartBody.Part wayBillDoc,
                                            @Part MultipartBody.Part managerSignature,
                                            @Part MultipartBody.Part primaryWaybill);

    /**
     * The schedule id goes in the path and the journey details go in a JSON body. This is a plain
     * POST, not multipart like fulfilSchedule.
     */
    @POST("/FleetManagement/truck-driver/schedule/{scheduleId}/start-processing")
    Call<Object> startScheduleProcessing(@Path("scheduleId") UUID scheduleId, @Body StartJourneyModel startJourneyModel);

    /**
     * Many write calls in this interface use RequestModel as their body. Whatever fields that
     * model serializes must therefore suit each endpoint it is posted to, including staff
     * creation, price updates, shifts and expenses.
     */
    @POST("/staff/CreateStaff/{branchId}")
    Call<Object> CreateStaff(@Path("branchId") String branchId, @Body RequestModel staff);

    @POST("/Company/UpdatePrice")
    Call<Object> priceChange(@Body RequestModel pricePercent);

    @POST("/api/account/register")
    Call<Object> register(@Body RequestModel userData);

    @GET("/branch/MProperties")
    Call<Object> mProperties();

    /**
     * sales and getPumpSales call the same DaySale path. sales adds endDate, while getPumpSales
     * sends only startDate, so only the start of the range goes out.
     */
    @GET("/branch/DaySale/{branchId}")
    Call<Object> sales(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * Unlike the other date-filtered calls, this one puts both dates in the path. Path values are
     * URL-encoded, so a date formatted with slashes would have them turned into %2F inside a
     * single segment. Callers need a slash-free date format here.
     */
    @GET("/Company/CompanyBranchSales/{companyId}/{startDate}/{endDate}")
    Call<Object> companySales(@Path("companyId") String companyId,
                                         @Path("startDate") String startDate,
                                         @Path("endDate") String endDate);

    @GET("/branch/Pumps/{branchId}")
    Call<Object> pumps(@Path("branchId") String branchId);

    @GET("/branch/Tanks/{branchId}")
    Call<Object> tanks(@Path("branchId") String branchId);

    @GET("/branch/Truck/Pumps/{truckId}")
    Call<Object> truckPumps(@Path("truckId") String truckId);

    @GET("/branch/States")
    Call<Object> states();

    @GET("/branch/BankAccounts/{branchId}")
    Call<Object> bankAccounts(@Path("branchId") String branchId);

    @GET("/company/MyBranches")
    Call<Object> getBranch();

    @GET("/branch/Pumps/Detail/{id}")
    Call<Object> pumpDetail(@Path("id") String id);

    @POST("/branch/Pumps/rtt")
    Call<Object> rtt(@Body RequestModel requestModel);

    @GET("/branch/DaySale/{branchId}")
    Call<Object> getPumpSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @GET("/branch/MaintenanceRequests/{id}")
    Call<Object> mRequests(@Path("id") String id);

    @GET("/branch/StaffShifts/{branchId}")
    Call<Object> shift(@Path("branchId") String branchId);

    @GET("/branch/ShiftAssignments/{shiftId}")
    Call<Object> shiftAssignments(@Path("shiftId") String shiftId);

    @POST("/branch/CreateStaffShift")
    Call<Object> createShift(@Body RequestModel shift);

    @POST("/branch/AssignShift")
    Call<Object> assignShift(@Body RequestModel assignment);

    @POST("/sale/CloseVoucherShift")
    Call<Object> closeVoucherShift(@Body RequestModel staff);

    @POST("/branch/CloseShift")
    Call<Object> closeShift(@Body RequestModel staff);

    @POST("/branch/ShiftDeposit")
    Call<Object> shiftDeposit(@Body RequestModel deposit);

    @POST("/Branch/Pumps/RecordTransaction")
    Call<Object> recordTrans(@Body RequestModel sale);

    @POST("/api/sales/QuickFuel")
    Call<Object> quickFuel(@Body QuickFuelRequest quickFuel);

    @POST("/api/sales/ReverseQuickFuel")
    Call<Object> reverseQuickFuel(@Body ReverseQuickFuelRequest quickFuel);

    @POST("/api/sales/ProductSalesDaily")
    Call<Object> dailySales(@Body RequestModel requestModel);

    @POST("/api/sales/ProductSalesMonthly")
    Call<Object> monthlySales(@Body RequestModel requestModel);

    @POST("/api/sales/EOD")
    Call<Object> lastTransactions(@Body RequestModel requestModel);

    @POST("/sale/DeviceSales")
    Call<Object> deviceSales(@Body RequestModel requestModel);

    @POST("/api/sales/Update")
    Call<Object> updateSales(@Body RequestModel requestModel);

    @POST("/branch/RecordExpense")
    Call<Object> recordExpense(@Body RequestModel expense);

    @POST("/tank/TankDip")
    Call<Object> tankDip(@Body RequestModel requestModel);

    @GET("/branch/TankSales/{branchId}")
    Call<Object> getTankSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @GET("/tank/TankDip/{branchId}/{tankId}")
    Call<Object> dipping(@Path("branchId") String branchId, @Path("tankId") String tankId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("/branch/RecordRequest")
    Call<Object> recordRequest(@Body RequestModel request);

    @POST("/branch/ResolveRequest")
    Call<Object> resolveRequest(@Body RequestModel request);

    /**
     * The single part carries its own form name and file name. The caller therefore builds it
     * complete, for example with MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST("/branch/RequestImage")
    Call<Object> requestImage(@Part MultipartBody.Part image);

    @POST("/api/branch/FillTank")
    Call<Object> fillTank(@Body RequestModel requestModel);

    @GET("/branch/POSandVoucherSales/{branchId}")
    Call<Object> getPosVoucherSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @POST("/sale/VoucherShifts")
    Call<Object> voucherShifts(@Body RequestModel requestModel);

    /**
     * token is a primitive int, so it is always sent, even as token=0. branchId and voucher are
     * dropped from the query when they are null.
     */
    @GET("/sale/VerifyVoucher")
    Call<Object> verifyVoucher(@Query("branchId") String branchId,
                                        @Query("voucher") String voucher,
                                        @Query("token") int token);

    @POST("/api/branch/TankTransactions")
    Call<Object> tankTrans(@Body RequestModel requestModel);

    @POST("/api/branch/TankDischarge")
    Call<Object> tankDischarge(@Body RequestModel requestModel);

    /**
     * The Java parameter startDate is sent under the query key strtDate, exactly as the annotation
     * spells it, so changing that string changes what the server receives. esales is a primitive
     * boolean and is therefore always sent as true or false.
     */
    @GET("/branch/PumpTransactions")
    Call<Object> pumpTrans(@Query("pumpId") String pumpId,
                                          @Query("strtDate") String startDate,
                                          @Query("endDate") String endDate,
                                          @Query("branchId") String branchId,
                                          @Query("esales") boolean esales);

    @POST("/branch/AddBranchAccount")
    Call<Object> addBranchWallet(@Body BranchWallet branchWallet);

    @POST("/branch/Settlement/{branchId}")
    Call<Object> cashOut(@Path("branchId") String branchId, @Body AmountVM amountVM);

    @GET("/branch/BranchWallet/{branchId}")
    Call<Object> getBranchWallet(@Path("branchId") String branchId);

    @GET("/branch/BankTransaction/{branchId}")
    Call<Object> getBankTrans(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @POST("/branch/bankDeposit/{branchId}")
    Call<Object> deposit(@Path("branchId") String branchId, @Body Deposit deposit);

    @GET("/branch/bankDeposits/{branchId}")
    Call<Object> getDeposits(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @GET("/branch/Banks")
    Call<Object> banks();

    @GET("/branch/Expenses/{branchId}")
    Call<Object> getExpenses(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("/branch/AddBankAccount")
    Call<Object> addBank(@Body RequestModel bankAccount);

    /**
     * This is the only PUT in the interface. The whole modified Schedule object is sent as the
     * body, not just the changed status.
     */
    @PUT("/order/Product")
    Call<Object> updateOrderStatus(@Body Schedule modifiedSchedule);

    /**
     * mappedToDriver is a boxed Boolean, so a null drops the query parameter, while true or false
     * sends mappedToDriver=true or mappedToDriver=false. One method therefore yields three
     * distinct requests for the same company and supervisor.
     */
    @GET("/FleetManagement/Supervisor/trucks/{companyId}/{supervisorId}")
    Call<Object> getTrucks(@Path("companyId") String companyId,
                                @Path("supervisorId") String supervisorId,
                                @Query("mappedToDriver") Boolean mappedToDriver);

}
