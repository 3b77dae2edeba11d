/*
 * Contract of the application controller, which services reach through
 * BaseApplication.getControllerManager(). It holds two kinds of methods: REST operations that
 * return void and report through an IApplicationCallback, and local store operations that return
 * entities such as ETopups, ETag or EOffer directly. Most REST calls take a token string;
 * OfferService builds it with Utils.createToken from the session user's token and token type. Date
 * bounds travel as strings in most REST queries but as Date in the local lookups.
 */
package com.zalmerel.topup.logic.impl;

import com.zalmerel.topup.persistence.domain.Account;
import com.zalmerel.topup.persistence.domain.EmailMessage;
import com.zalmerel.topup.persistence.domain.EmailToken;
import com.zalmerel.topup.persistence.domain.NewAccount;
import com.zalmerel.topup.persistence.domain.Offer;
import com.zalmerel.topup.persistence.domain.SendTopup;
import com.zalmerel.topup.persistence.domain.TopupMail;
import com.zalmerel.topup.persistence.domain.TransferCredit;
import com.zalmerel.topup.persistence.domain.UpdateAccount;
import com.zalmerel.topup.persistence.entities.DaoSession;
import com.zalmerel.topup.persistence.entities.EChildren;
import com.zalmerel.topup.persistence.entities.EMails;
import com.zalmerel.topup.persistence.entities.EOffer;
import com.zalmerel.topup.persistence.entities.ESummary;
import com.zalmerel.topup.persistence.entities.ETag;
import com.zalmerel.topup.persistence.entities.ETopupByTagTemp;
import com.zalmerel.topup.persistence.entities.ETopupHistory;
import com.zalmerel.topup.persistence.entities.ETopups;
import com.zalmerel.topup.persistence.entities.EUser;
import com.zalmerel.topup.persistence.impl.IUser;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Interfaz con la estructura de los servicios de la app.
 */
public interface IApplicationController {
    //Servicios REST de la aplicación
    void loginService(IApplicationCallback callback, String user, String password);
    /**
     * Like loginService, this takes no token, only the user name.
     */
    void forgotPasswordService(IApplicationCallback callback, String userName);
    /**
     * OfferService passes the token it builds; on success it reads a "message" string from the
     * response map.
     */
    void offerService(IApplicationCallback callback, String token);
    /**
     * The date bounds are plain strings here, unlike the Date-typed local queries further down.
     */
    void topupSummaryService(IApplicationCallback callback, String token, String dateFrom, String dateTo, String childId);
    /**
     * Besides the SendTopup payload, this takes an email and the ETag entity that addRechargeByTag
     * also takes.
     */
    void sendTopupsService(IApplicationCallback callback, String token, SendTopup sendTopup, String email, ETag tag);
    void myTopupsService(IApplicationCallback callback, String token, String dateFrom, String dateTo, String childId);
    /**
     * Same parameters as myTopupsService; the local counterparts are getMyTopups and
     * getAllMyTopups.
     */
    void allMyTopupsService(IApplicationCallback callback, String token, String dateFrom, String dateTo, String childId);
    void myChildrenService(IApplicationCallback callback, String token);
    void newAccountService(IApplicationCallback callback, String token, NewAccount newAccount);
    void updateAccountService(IApplicationCallback callback, String token, UpdateAccount updateAccount);
    void accountDetailService(IApplicationCallback callback, String token, String accountId);
    void sterilOrFertilService(IApplicationCallback callback, String token, String accountId);
    /**
     * Only this one takes an explicit Boolean; the neighbouring account and user calls take just
     * an id.
     */
    void disableOrEnableAccountService(IApplicationCallback callback, String token, Boolean enable, String accountId);
    void enableOrDisableUserService(IApplicationCallback callback, String token, String childId);
    /**
     * Unlike the summary and topup queries above, this one takes Date bounds instead of strings,
     * plus the user name whose stored recharges are replaced.
     */
    void userTopupsService(IApplicationCallback callback, String token, String childId, String username, Date startDate, Date endDate);
    void deleteChildService(IApplicationCallback callback, String token, String accountId);
    void changeEmailTokenService(IApplicationCallback callback, String token, EmailToken emailToken);
    /**
     * The old, new and confirmation passwords arrive as three separate strings, together with
     * childId.
     */
    void changePasswordService(IApplicationCallback callback, String token, String oldPass, String newPass, String confirmPass, String childId);
    /**
     * The Long emailId has the same key type that getMail and delMail use.
     */
    void processMail(IApplicationCallback callback, String token, String cellPhone, Long emailId);
    void transferCreditService(IApplicationCallback callback, String token,  TransferCredit transferCredit);
    /**
     * ApkService passes the app package name as namespace. A successful response has a "body" that parses
     * as an Apk.
     */
    void apkService(IApplicationCallback callback, String namespace);
    /**
     * Takes only a URL, with no token.
     */
    void apkDownloadService(IApplicationCallback callback, String url);
    //********************************************


    //Methods User
    IUser getSession(String key);
    Boolean closedSession(String key);
    List<EUser> sessionOpened();
    //********************************************


    //Save callback
    void upTopups(List<TopupMail> topups, IUser user);
    List<ESummary> getSummary();
    void upSummary(ESummary eSummary);
    EChildren getChildrenById(String id);
    //********************************************

    //Generic
    void resetAppData();
    void cacheClear();
    /**
     * Unlike the other generic calls, this returns the DaoSession.
     */
    DaoSession detachAll();

    //CRUD Offer
    List<EOffer> getOfferGroup();
    /**
     * getOffersByName returns a list and getOfferByName a single offer for the same name argument.
     */
    List<EOffer> getOffersByName(String nameOffer);
    EOffer getOfferByName(String nameOffer);
    EOffer getSelectedOffer();
    /**
     * Setter paired with getSelectedOffer.
     */
    void selectedOffer(EOffer offer);
    /**
     * Takes the domain Offer, the type OfferService parses from offers.json, not the EOffer
     * entity.
     */
    void addOffers(Offer offer);
    //********************************************


    //CRUD Topups Pending
    List<ETopups> last5Recharge(String userEmail);
    /**
     * These local queries take a Date and a user name; getCurrentMyTopups returns an Integer
     * rather than a list.
     */
    List<ETopups> getMyTopups(Date current, String userName);
    List<ETopups> getAllMyTopups(Date current, String userName);
    Integer getCurrentMyTopups(Date current, String userName);
    List<ETopups> getTopups(Date current, String userName);
    Boolean isRechargeCurrentDate(String phone, Date date);
    List<ETopups> getTopupsByRange(Date dateFrom, Date dateTo, String userName);
    /**
     * Has the same parameter and return types as topups(List<Long>).
     */
    List<ETopups> getTopupsByIds(List<Long> ids);
    ETopups getTopup(String id);
    List<ETopups> getTopupsByChildren(String username, Date dateFrom, Date dateTo);
    List<ETopups> getTopupsByTag(String tagName);
    void addRechargeByTag(String recipient, ETag tag,  EOffer offer, String userEmail);
    void addTag(ETag eTag);
    EMails getMail(Long id);
    /**
     * Overloaded: one version takes the EmailMessage domain type and the other the EMails entity.
     */
    void addMail(EmailMessage mail);
    void addMail(EMails mail);
    void upMail(EMails mail);
    void delMail(Long id);
    /**
     * OnMailRecharge and OnMailReportRecharge share the same signature of message, text and user.
     */
    void OnMailRecharge(EmailMessage mail, String text, IUser user);
    void OnMailReportRecharge(EmailMessage mail, String text, IUser user);
    List<EMails> getMails();
    void addTopupHistory(ETopupHistory eTopupHistory);
    /**
     * Links a destination to a tag name; getTopupByTagTemp later looks entries up by that
     * destination.
     */
    void addTopupRelationshipTag(String destination, String tagName);
    List<ETopupHistory> getTopupHistory(String email);
    void delTopup(String id);
    void upTopup(ETopups eTopups);
    void delChildren(EChildren eChildren);
    EChildren getChild(String account);
    void upChildren(EChildren eChildren);
    List<ETopups> topups(List<Long> ids);
    List<EChildren> getChildren(String userId);
    //********************************************


    List<Date> getGroupDate(String username);



    //Service Tag
    List<ETag> getTag();
    ETag getTagByName(String name);
    /**
     * Overloads getTag(): with an id it returns one tag, without one the whole list.
     */
    ETag getTag(String id);
    void delTag(String id);
    /**
     * Removal works either by id or by the entity itself.
     */
    void delTag(ETag eTag);
    void upTag(ETag tag);
    List<ETopupByTagTemp> getAllETopupByTag();
    ETopupByTagTemp getTopupByTagTemp(String destination);


    void addOrUpdateAccount(Account account);


    //Reports
    List<HashMap<String, Object>> getPreInvoice(String username, Date from,  Date to);
}
