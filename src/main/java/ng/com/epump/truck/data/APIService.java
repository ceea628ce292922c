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

public interface APIService {

    /**
     * Only login sets an Accept header here; other calls send just the headers the client itself
     * adds.
     */
    @Headers("Accept: application/json")
    @POST("/account/login")
    Call<TokenResponse> login(@Body LoginRequest data);

    /**
     * A null header argument is left out of the request rather than sent empty. The token is sent
     * exactly as passed, so any scheme prefix must already be part of the string.
     */
    @POST("/Pos/PaymentNotification")
    Call<PaymentNotification> notifyPayment(
            @Header("Authorization") String token,
            @Header("TerminalID") String terminalId,
            @Header("SerialNumber") String serialNumber,
            @Body PaymentNotification param);

    @POST("/Pos/GetInformation")
    Call<POSInformation> getPOSInformation(
            @Header("Authorization") String token,
            @Body PosInformationRequest posInfo);

    @POST("/Card/WebActivate")
    Call<CardActivationResponse> activateCard(@Body CardActivationModel card);

    /**
     * The card number is percent-encoded into the path, so characters such as "/" cannot add extra
     * path segments.
     */
    @POST("/Card/SetupPin/{cardNumber}")
    Call<Void> setupPin(@Path("cardNumber") String number, @Body PinSetupRequest pinSetupRequest);

    /**
     * With a Void response the body is discarded and the caller sees only the status and headers.
     */
    @POST("/OrderFulfilment/UpdateDriverLocation")
    Call<Void> updateDriverLocation(@Body DriverLocationModel driverLocationModel);

    @POST("/FleetManagement/truck/SubmitOdometer")
    Call<Void> submitOdometer(@Body SubmitOdometerModel submitOdometerModel);

    /**
     * The UUID is written into the path in its toString form.
     */
    @POST("/FleetManagement/{companyId}/send-notification-mail")
    Call<Void> arrivalNotification(@Path("companyId") UUID companyId,
                                   @Body ArrivalNotificationModel arrivalNotificationModel);

    @GET("/FleetManagement/truck-driver")
    Call<DriverDetail> getDriverDetail();

    /**
     * A null startDate or endDate is dropped from the query string instead of being sent as an
     * empty value.
     */
    @GET("/FleetManagement/{truckId}/truck-driver/schedules")
    Call<ScheduleResponse> getSchedules(@Path("truckId") String truckId,
                                        @Query("startDate") String startDate,
                                        @Query("endDate") String endDate);

    @POST("/api/reports/AccountSummary")
    Call<EndOfDayReport> accountSummary(@Body RequestModel requestModel);

    @GET("/FleetManagement/{companyId}/comment")
    Call<List<FeedbackComment>> getComments(@Path("companyId") String companyId);

    @GET("/Staff/BranchStaff/{branchId}")
    Call<List<Staff>> staff(@Path("branchId") String branchId);

    @GET("/POS/getCharge")
    Call<String> getPOSCharge();

    @GET("/Company/ProductPrices/{id}")
    Call<List<ProductPrice>> prodPrices(@Path("id") String id);

    @GET("/FleetManagement/{truckId}/truck/vouchers")
    Call<VouchersResponse> getTruckVouchers(@Path("truckId") String truckId,
                                                    @Query("startDate") String startDate,
                                                    @Query("endDate") String endDate);
    @GET("/Branch/GetDailyCode")
    Call<String> getCode();

    @GET("/fleetManagement/MyCompanies")
    Call<List<Company>> getCompany();

    @GET("/company/Branches/{companyId}")
    Call<List<Branch>> branches(@Path("companyId") String companyId);

    @POST("/tank/StartFill")
    Call<TankFillVM> startFill(@Body TankDipRequest tankDipRequest);

    @POST("/tank/EndFill")
    Call<TankFillVM> endFill(@Body TankDipRequest tankDipRequest);

    @POST("/FleetManagement/{companyId}/feedback")
    Call<Void> feedback(@Path("companyId") String companyId, @Body FeedbackModel comment);

    @POST("/sale/authorizeCard")
    Call<String> authorizeCard(@Body AuthorizeCardRequest request);

    /**
     * A null scheduleId drops the query parameter entirely, which is a different request from one
     * that carries an id.
     */
    @GET("/FleetManagement/truck-driver/waybills")
    Call<List<WaybillResponse>> getWayBills(@Query("scheduleId") UUID scheduleId);

    @GET("/FleetManagement/truck-driver/preemptive-volumes")
    Call<List<String>> getVolumes();

    @Multipart
    @POST("/FleetManagement/truck-driver/schedule/{scheduleId}/fulfill")
    Call<FulfilmentResponse> fulfilSchedule(@Path("scheduleId") UUID scheduleId,
                                            @Part("WayBillNo") RequestBody waBillNo,
                                            @Part("VolumeProcessed") RequestBody vp,
                                            @Part("Note") RequestBody note,
                                            @Part("DepotRepName") RequestBody drn,
                                            @Part("Ullage") RequestBody ullage,
                                            @Part("Nh") RequestBody nh,
                                            @Part("Lh") RequestBody lh,
                                            @Part("Oh") RequestBody oh,
                                            @Part MultipartBody.Part image,
                                            @Part MultipartBody.Part posReceipt,
                                            @Part MultipartBody.Part dipSticker);

    @POST("/FleetManagement/truck-driver/schedule/{scheduleId}/start-processing")
    Call<Void> startScheduleProcessing(@Path("scheduleId") UUID scheduleId, @Body StartJourneyModel odmeterReading);

    @POST("/staff/CreateStaff/{branchId}")
    Call<String> CreateStaff(@Path("branchId") String branchId, @Body RequestModel staff);

    @POST("/Company/UpdatePrice")
    Call<Void> priceChange(@Body RequestModel pricePercent);

    @POST("/api/account/register")
    Call<String> register(@Body RequestModel userData);

    @GET("/branch/MProperties")
    Call<List<String>> mProperties();

    /**
     * Shares its endpoint with getPumpSales, which is the same request without endDate.
     */
    @GET("/branch/DaySale/{branchId}")
    Call<List<ProductSale>> sales(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * The dates travel as path segments and are percent-encoded, so a date containing "/" becomes
     * %2F instead of adding segments.
     */
    @GET("/Company/CompanyBranchSales/{companyId}/{startDate}/{endDate}")
    Call<List<ProductSale>> companySales(@Path("companyId") String companyId,
                                         @Path("startDate") String startDate,
                                         @Path("endDate") String endDate);

    @GET("/branch/Pumps/{branchId}")
    Call<List<Pump>> pumps(@Path("branchId") String branchId);

    @GET("/branch/Tanks/{branchId}")
    Call<List<Tank>> tanks(@Path("branchId") String branchId);

    @GET("/branch/Truck/Pumps/{truckId}")
    Call<List<Pump>> truckPumps(@Path("truckId") String truckId);

    @GET("/branch/States")
    Call<List<State>> states();

    @GET("/branch/BankAccounts/{branchId}")
    Call<List<BankAccount>> bankAccounts(@Path("branchId") String branchId);

    @GET("/company/MyBranches")
    Call<List<Branch>> getBranch();

    @GET("/branch/Pumps/Detail/{id}")
    Call<Pump> pumpDetail(@Path("id") String id);

    @POST("/branch/Pumps/rtt")
    Call<List<PumpTransaction>> rtt(@Body RequestModel requestModel);

    /**
     * Same endpoint as sales; this variant never sends endDate.
     */
    @GET("/branch/DaySale/{branchId}")
    Call<List<ProductSale>> getPumpSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @GET("/branch/MaintenanceRequests/{id}")
    Call<List<MaintenanceRequest>> mRequests(@Path("id") String id);

    @GET("/branch/StaffShifts/{branchId}")
    Call<List<Shift>> shift(@Path("branchId") String branchId);

    @GET("/branch/ShiftAssignments/{shiftId}")
    Call<List<ShiftAssignment>> shiftAssignments(@Path("shiftId") String shiftId);

    @POST("/branch/CreateStaffShift")
    Call<String> createShift(@Body RequestModel shift);

    @POST("/branch/AssignShift")
    Call<String> assignShift(@Body RequestModel assignment);

    @POST("/sale/CloseVoucherShift")
    Call<VoucherShiftCloseResponse> closeVoucherShift(@Body RequestModel staff);

    @POST("/branch/CloseShift")
    Call<String> closeShift(@Body RequestModel staff);

    @POST("/branch/ShiftDeposit")
    Call<String> shiftDeposit(@Body RequestModel deposit);

    @POST("/Branch/Pumps/RecordTransaction")
    Call<String> recordTrans(@Body RequestModel sale);

    @POST("/api/sales/QuickFuel")
    Call<QuickFuelResponse> quickFuel(@Body QuickFuelRequest quickFuel);

    @POST("/api/sales/ReverseQuickFuel")
    Call<ReverseQuickFuelResponse> reverseQuickFuel(@Body ReverseQuickFuelRequest quickFuel);

    @POST("/api/sales/ProductSalesDaily")
    Call<List<ProductSalesDaily>> dailySales(@Body RequestModel requestModel);

    @POST("/api/sales/ProductSalesMonthly")
    Call<List<ProductSalesMonthly>> monthlySales(@Body RequestModel requestModel);

    @POST("/api/sales/EOD")
    Call<List<EOD_Transaction>> lastTransactions(@Body RequestModel requestModel);

    @POST("/sale/DeviceSales")
    Call<String> deviceSales(@Body RequestModel requestModel);

    @POST("/api/sales/Update")
    Call<String> updateSales(@Body RequestModel requestModel);

    @POST("/branch/RecordExpense")
    Call<String> recordExpense(@Body RequestModel expense);

    @POST("/tank/TankDip")
    Call<String> tankDip(@Body RequestModel requestModel);

    @GET("/branch/TankSales/{branchId}")
    Call<List<TankSale>> getTankSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    /**
     * branchId and tankId are both required path values, while a null date is simply omitted from
     * the query.
     */
    @GET("/tank/TankDip/{branchId}/{tankId}")
    Call<List<Dipping>> dipping(@Path("branchId") String branchId, @Path("tankId") String tankId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("/branch/RecordRequest")
    Call<String> recordRequest(@Body RequestModel request);

    @POST("/branch/ResolveRequest")
    Call<String> resolveRequest(@Body RequestModel request);

    /**
     * The annotation gives no field name, so the MultipartBody.Part passed in must carry the name
     * and file name itself.
     */
    @Multipart
    @POST("/branch/RequestImage")
    Call<String> requestImage(@Part MultipartBody.Part image);

    @POST("/api/branch/FillTank")
    Call<String> fillTank(@Body RequestModel requestModel);

    @GET("/branch/POSandVoucherSales/{branchId}")
    Call<List<PosVoucherSale>> getPosVoucherSales(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @POST("/sale/VoucherShifts")
    Call<List<VoucherShift>> voucherShifts(@Body RequestModel requestModel);

    /**
     * token is a primitive int, so it is always sent, including when it is 0. A null branchId or
     * voucher is omitted.
     */
    @GET("/sale/VerifyVoucher")
    Call<VoucherResponse> verifyVoucher(@Query("branchId") String branchId,
                                        @Query("voucher") String voucher,
                                        @Query("token") int token);

    @POST("/api/branch/TankTransactions")
    Call<List<TankTransaction>> tankTrans(@Body RequestModel requestModel);

    @POST("/api/branch/TankDischarge")
    Call<List<TankTransaction>> tankDischarge(@Body RequestModel requestModel);

    /**
     * esales is a primitive boolean, so it is always sent as true or false. The String filters are
     * dropped when null.
     */
    @GET("/branch/PumpTransactions")
    Call<List<PumpTransaction>> pumpTrans(@Query("pumpId") String pumpId,
                                          @Query("strtDate") String startDate,
                                          @Query("endDate") String endDate,
                                          @Query("branchId") String branchId,
                                          @Query("esales") boolean esales);

    @POST("/branch/AddBranchAccount")
    Call<Void> addBranchWallet(@Body BranchWallet branchWallet);

    @POST("/branch/Settlement/{branchId}")
    Call<Void> cashOut(@Path("branchId") String branchId, @Body AmountVM amountVM);

    @GET("/branch/BranchWallet/{branchId}")
    Call<BranchWallet> getBranchWallet(@Path("branchId") String branchId);

    @GET("/branch/BankTransaction/{branchId}")
    Call<List<AmountVM>> getBankTrans(@Path("branchId") String branchId, @Query("startDate") String startDate);

    @POST("/branch/bankDeposit/{branchId}")
    Call<String> deposit(@Path("branchId") String branchId, @Body Deposit deposit);

    @GET("/branch/bankDeposits/{branchId}")
    Call<List<Deposit>> getDeposits(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @GET("/branch/Banks")
    Call<List<BankModel>> banks();

    @GET("/branch/Expenses/{branchId}")
    Call<List<Expense>> getExpenses(@Path("branchId") String branchId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    @POST("/branch/AddBankAccount")
    Call<String> addBank(@Body RequestModel bankAccount);

    /**
     * This is the only PUT. The schedule sent is the full modified object, and the server's
     * version of it comes back.
     */
    @PUT("/order/Product")
    Call<Schedule> updateOrderStatus(@Body Schedule modifiedSchedule);

    /**
     * mappedToDriver is a Boolean object. Passing null drops the parameter from the query, which
     * differs from sending false.
     */
    @GET("/FleetManagement/Supervisor/trucks/{companyId}/{supervisorId}")
    Call<List<Truck>> getTrucks(@Path("companyId") String companyId,
                                @Path("supervisorId") String supervisorId,
                                @Query("mappedToDriver") Boolean mappedToDriver);

}
