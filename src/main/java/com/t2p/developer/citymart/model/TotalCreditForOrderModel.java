/*
 * Holds one order's credit and bill figures as plain strings, in two groups: input totals, and
 * values whose names end in Result. Each field has its own getter and setter with no validation,
 * parsing or cross-field logic. Totals and results can therefore disagree, and any field never set
 * reads as null. Numbers, rates and the VAT flag are all kept as text, so callers do all
 * conversion and formatting.
 */
package com.t2p.developer.citymart.model;

/**
 * A plain mutable bean with the implicit no-argument constructor and no synchronization, so an
 * instance filled on one thread and read on another needs coordination from outside.
 */
public class TotalCreditForOrderModel {


    /**
     * OrderNumber and RequestID have no Result counterpart, so the same value serves both groups.
     */
    private String OrderNumber;
    private String RequestID;
    private String PromotionStatus;
    /**
     * These three totals are separate strings and nothing keeps them consistent. Setting
     * TotalBeforeBillDiscount to 100 and TotalBillDiscount to 10 leaves TotalAmount null until 90
     * is set explicitly.
     */
    private String TotalBeforeBillDiscount;
    private String TotalBillDiscount;
    private String TotalAmount;
    /**
     * ServiceChargeRate and VATRate have no Result fields, while their amounts do, so only the
     * amounts are carried in both groups.
     */
    private String ServiceChargeRate;
    private String ServiceChargeAmount;
    /**
     * Kept as a String rather than a boolean, so any text is accepted and this class defines no
     * spelling for true or false; callers must agree on the values.
     */
    private String IsTotalAmountIncludeVAT;
    private String VATRate;
    private String VATAmount;
    private String PromotionStatusResult;
    private String TotalBeforeBillDiscountResult;
    /**
     * The Result group splits the bill discount into Int and Ext parts plus a combined
     * TotalBillDiscountResult. All three are stored independently and never summed here: Int 5 and
     * Ext 3 do not make the combined field 8 unless 8 is set.
     */
    private String TotalBillDiscountIntResult;
    private String TotalBillDiscountExtResult;
    private String TotalBillDiscountResult;
    private String TotalAmountResult;
    private String ServiceChargeAmountResult;
    /**
     * TotalBillAmountResult and EndOfBillRemarkResult have no counterpart among the input totals,
     * so they exist only in the Result group.
     */
    private String TotalBillAmountResult;
    private String VATAmountResult;
    private String EndOfBillRemarkResult;

    /**
     * These accessors sit above their field's declaration; Java resolves fields regardless of
     * order, so moving the declaration changes nothing.
     */
    public String getRequestPromotionUseOrderID() {
        return RequestPromotionUseOrderID;
    }

    public void setRequestPromotionUseOrderID(String requestPromotionUseOrderID) {
        // The parameter starts lower-case, so the bare name on the left is the field. Renaming the
        // parameter to match the field would turn this into a self-assignment unless this. is
        // added, as the other setters do.
        RequestPromotionUseOrderID = requestPromotionUseOrderID;
    }

    /**
     * Though declared last, it starts as null like every other field and changes only through the
     * setter above.
     */
    private String RequestPromotionUseOrderID;

    /**
     * 
     * @return
     *     The RequestID
     */
    public String getRequestID() {
        return RequestID;
    }

    /**
     * 
     * @param RequestID
     *     The RequestID
     */
    public void setRequestID(String RequestID) {
        // Setter parameters share the field names, so this. is what makes the assignment reach the
        // field; every setter below relies on the same pattern.
        this.RequestID = RequestID;
    }

    /**
     * 
     * @return
     *     The OrderNumber
     */
    public String getOrderNumber() {
        return OrderNumber;
    }

    /**
     * 
     * @param OrderNumber
     *     The OrderNumber
     */
    public void setOrderNumber(String OrderNumber) {
        this.OrderNumber = OrderNumber;
    }

    /**
     * 
     * @return
     *     The PromotionStatus
     */
    public String getPromotionStatus() {
        return PromotionStatus;
    }

    /**
     * 
     * @param PromotionStatus
     *     The PromotionStatus
     */
    public void setPromotionStatus(String PromotionStatus) {
        this.PromotionStatus = PromotionStatus;
    }

    /**
     * 
     * @return
     *     The TotalBeforeBillDiscount
     */
    public String getTotalBeforeBillDiscount() {
        return TotalBeforeBillDiscount;
    }

    /**
     * 
     * @param TotalBeforeBillDiscount
     *     The TotalBeforeBillDiscount
     */
    public void setTotalBeforeBillDiscount(String TotalBeforeBillDiscount) {
        this.TotalBeforeBillDiscount = TotalBeforeBillDiscount;
    }

    /**
     * 
     * @return
     *     The TotalBillDiscount
     */
    public String getTotalBillDiscount() {
        return TotalBillDiscount;
    }

    /**
     * 
     * @param TotalBillDiscount
     *     The TotalBillDiscount
     */
    public void setTotalBillDiscount(String TotalBillDiscount) {
        this.TotalBillDiscount = TotalBillDiscount;
    }

    /**
     * 
     * @return
     *     The TotalAmount
     */
    public String getTotalAmount() {
        return TotalAmount;
    }

    /**
     * 
     * @param TotalAmount
     *     The TotalAmount
     */
    public void setTotalAmount(String TotalAmount) {
        this.TotalAmount = TotalAmount;
    }

    /**
     * 
     * @return
     *     The ServiceChargeRate
     */
    public String getServiceChargeRate() {
        return ServiceChargeRate;
    }

    /**
     * 
     * @param ServiceChargeRate
     *     The ServiceChargeRate
     */
    public void setServiceChargeRate(String ServiceChargeRate) {
        this.ServiceChargeRate = ServiceChargeRate;
    }

    /**
     * 
     * @return
     *     The ServiceChargeAmount
     */
    public String getServiceChargeAmount() {
        return ServiceChargeAmount;
    }

    /**
     * 
     * @param ServiceChargeAmount
     *     The ServiceChargeAmount
     */
    public void setServiceChargeAmount(String ServiceChargeAmount) {
        this.ServiceChargeAmount = ServiceChargeAmount;
    }

    /**
     * 
     * @return
     *     The IsTotalAmountIncludeVAT
     */
    public String getIsTotalAmountIncludeVAT() {
        // Returns the stored text unchanged; treating it as a flag needs an explicit parse or
        // string comparison by the caller.
        return IsTotalAmountIncludeVAT;
    }

    /**
     * 
     * @param IsTotalAmountIncludeVAT
     *     The IsTotalAmountIncludeVAT
     */
    public void setIsTotalAmountIncludeVAT(String IsTotalAmountIncludeVAT) {
        this.IsTotalAmountIncludeVAT = IsTotalAmountIncludeVAT;
    }

    /**
     * 
     * @return
     *     The VATRate
     */
    public String getVATRate() {
        return VATRate;
    }

    /**
     * 
     * @param VATRate
     *     The VATRate
     */
    public void setVATRate(String VATRate) {
        this.VATRate = VATRate;
    }

    /**
     * 
     * @return
     *     The VATAmount
     */
    public String getVATAmount() {
        return VATAmount;
    }

    /**
     * 
     * @param VATAmount
     *     The VATAmount
     */
    public void setVATAmount(String VATAmount) {
        this.VATAmount = VATAmount;
    }

    /**
     * 
     * @return
     *     The PromotionStatusResult
     */
    public String getPromotionStatusResult() {
        return PromotionStatusResult;
    }

    /**
     * 
     * @param PromotionStatusResult
     *     The PromotionStatusResult
     */
    public void setPromotionStatusResult(String PromotionStatusResult) {
        this.PromotionStatusResult = PromotionStatusResult;
    }

    /**
     * 
     * @return
     *     The TotalBeforeBillDiscountResult
     */
    public String getTotalBeforeBillDiscountResult() {
        return TotalBeforeBillDiscountResult;
    }

    /**
     * 
     * @param TotalBeforeBillDiscountResult
     *     The TotalBeforeBillDiscountResult
     */
    public void setTotalBeforeBillDiscountResult(String TotalBeforeBillDiscountResult) {
        this.TotalBeforeBillDiscountResult = TotalBeforeBillDiscountResult;
    }

    /**
     * 
     * @return
     *     The TotalBillDiscountExtResult
     */
    public String getTotalBillDiscountExtResult() {
        // The Ext accessors come before the Int ones although the fields are declared Int first;
        // the order has no effect on behaviour.
        return TotalBillDiscountExtResult;
    }

    /**
     * 
     * @param TotalBillDiscountExtResult
     *     The TotalBillDiscountExtResult
     */
    public void setTotalBillDiscountExtResult(String TotalBillDiscountExtResult) {
        this.TotalBillDiscountExtResult = TotalBillDiscountExtResult;
    }

    /**
     * 
     * @return
     *     The TotalBillDiscountIntResult
     */
    public String getTotalBillDiscountIntResult() {
        return TotalBillDiscountIntResult;
    }

    /**
     * 
     * @param TotalBillDiscountIntResult
     *     The TotalBillDiscountIntResult
     */
    public void setTotalBillDiscountIntResult(String TotalBillDiscountIntResult) {
        this.TotalBillDiscountIntResult = TotalBillDiscountIntResult;
    }

    /**
     * 
     * @return
     *     The TotalBillDiscountResult
     */
    public String getTotalBillDiscountResult() {
        // Returns only the value last set through its setter; it is not derived from the Int and
        // Ext results.
        return TotalBillDiscountResult;
    }

    /**
     * 
     * @param TotalBillDiscountResult
     *     The TotalBillDiscountResult
     */
    public void setTotalBillDiscountResult(String TotalBillDiscountResult) {
        this.TotalBillDiscountResult = TotalBillDiscountResult;
    }

    /**
     * 
     * @return
     *     The TotalAmountResult
     */
    public String getTotalAmountResult() {
        return TotalAmountResult;
    }

    /**
     * 
     * @param TotalAmountResult
     *     The TotalAmountResult
     */
    public void setTotalAmountResult(String TotalAmountResult) {
        this.TotalAmountResult = TotalAmountResult;
    }

    /**
     * 
     * @return
     *     The ServiceChargeAmountResult
     */
    public String getServiceChargeAmountResult() {
        return ServiceChargeAmountResult;
    }

    /**
     * 
     * @param ServiceChargeAmountResult
     *     The ServiceChargeAmountResult
     */
    public void setServiceChargeAmountResult(String ServiceChargeAmountResult) {
        this.ServiceChargeAmountResult = ServiceChargeAmountResult;
    }

    /**
     * 
     * @return
     *     The TotalBillAmountResult
     */
    public String getTotalBillAmountResult() {
        return TotalBillAmountResult;
    }

    /**
     * 
     * @param TotalBillAmountResult
     *     The TotalBillAmountResult
     */
    public void setTotalBillAmountResult(String TotalBillAmountResult) {
        this.TotalBillAmountResult = TotalBillAmountResult;
    }

    /**
     * 
     * @return
     *     The VATAmountResult
     */
    public String getVATAmountResult() {
        return VATAmountResult;
    }

    /**
     * 
     * @param VATAmountResult
     *     The VATAmountResult
     */
    public void setVATAmountResult(String VATAmountResult) {
        this.VATAmountResult = VATAmountResult;
    }

    /**
     * 
     * @return
     *     The EndOfBillRemarkResult
     */
    public String getEndOfBillRemarkResult() {
        // Like the rest, the setter stores the reference it is given, so null or an empty string
        // is kept as is.
        return EndOfBillRemarkResult;
    }

    /**
     * 
     * @param EndOfBillRemarkResult
     *     The EndOfBillRemarkResult
     */
    public void setEndOfBillRemarkResult(String EndOfBillRemarkResult) {
        this.EndOfBillRemarkResult = EndOfBillRemarkResult;
    }
}
