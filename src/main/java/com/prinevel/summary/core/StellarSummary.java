package com.prinevel.summary.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.prinevel.corekit.models.StellarModel;
import com.prinevel.corekit.models.StellarModule;
import com.prinevel.corekit.models.data.StellarData;

import app.sdk.Preconditions;
import app.sdk.CoreSdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The type Stellar summary.
 */
public class StellarSummary {
    /**
     * The constant ENDPOINT.
     */
    public static final String ENDPOINT = "api/summary";

    public static final String PERMISSION_READ  = "read";
    public static final String PERMISSION_WRITE = "write";
    public static final String PERMISSION_ADMIN = "admin";

    /**
     * Static and replaced on every getSummary or refreshSummary call, so it always holds the
     * controller from the most recent call.
     */
    private static Controller mSummaryController;

    /**
     * Summary received listener.
     */
    public static abstract class SummaryReceivedListener extends StellarModule.ListenerModel<Model, Model.Summary> {
        /**
         * Stores the member id in CoreSdk before passing the result on. Anything reading the
         * SDK member id from inside the listener's callbacks therefore sees the new value.
         */
        @Override
        public void handleSuccess(Model data) {
            // Runs only for a non-null response that reports success. Such a response must carry
            // data and a member, because a null in either throws here before super.handleSuccess
            // is reached.
            if (data != null && data.isSuccess()) CoreSdk.setMemberId(data.getData().getMember().getMemberId());
            super.handleSuccess(data);
        }
    }

    /**
     * Get summary.
     *
     * @param onSummaryReceivedListener the on summary received listener
     */
    static public void getSummary(SummaryReceivedListener onSummaryReceivedListener){
        // The initialization check runs before any controller is built or any request is made.
        Preconditions.requireInitialized();
        mSummaryController = new Controller();
        // The access token is read at call time, so a token changed afterwards affects only later
        // calls.
        mSummaryController.getSummary(CoreSdk.getAccessToken(), onSummaryReceivedListener);
    }

    /**
     * Refresh summary.
     *
     * @param onSummaryReceivedListener the on summary received listener
     */
    static public void refreshSummary(SummaryReceivedListener onSummaryReceivedListener){
        Preconditions.requireInitialized();
        mSummaryController = new Controller();
        // The cache removal must come before the request. It is the only step that differs from
        // getSummary.
        mSummaryController.removeResponsesFromCache(ENDPOINT);
        mSummaryController.getSummary(CoreSdk.getAccessToken(), onSummaryReceivedListener);
    }

    /**
     * Each instance creates its service interface in the constructor from the inherited
     * mRestAdapter, so building a Controller is not free.
     */
    public static class Controller
            extends StellarModule.Controller {

        private interface StellarSummaryInterface {
            /**
             * The same ENDPOINT constant is passed to removeResponsesFromCache in refreshSummary,
             * so changing it changes both uses together.
             */
            @GET(ENDPOINT)
            Call<Model> getSummary(@Query("access_token") String accessToken);
        }

        private StellarSummaryInterface mStellarSummaryInterface;

        public Controller() {
            mStellarSummaryInterface = mRestAdapter.create(StellarSummaryInterface.class);
        }

        public void getSummary(String accessToken, SummaryReceivedListener onSummaryReceivedListener) {
            mStellarSummaryInterface.getSummary(accessToken).enqueue(onSummaryReceivedListener);
        }
    }

    /**
     * The type Model.
     */
    public static final class Model
            extends StellarModel<Model.Summary> {

        /**
         * The type Summary.
         */
        public static class Summary
                extends StellarData {
            @Expose
            private Member member;
            /**
             * The getter returns this same map, so changes made through it affect this Summary.
             */
            @Expose
            private Map<String,Metric> metrics;
            @Expose
            private Permissions permissions;
            @Expose
            private Tier tier;

            /**
             * Gets member.
             *
             * @return the member
             */
            public Member getMember() {
                return member;
            }

            /**
             * Gets metrics.
             *
             * @return the metrics
             */
            public Map<String,Metric> getMetrics() {
                return metrics;
            }

            /**
             * Gets permissions.
             *
             * @return the permissions
             */
            public Permissions getPermissions() {
                return permissions;
            }

            /**
             * Gets tier.
             *
             * @return the tier
             */
            public Tier getTier() {
                return tier;
            }

            /**
             * Sets member.
             *
             * @param member the member
             */
            public void setMember(Member member) {
                this.member = member;
            }

            /**
             * Sets metrics.
             *
             * @param metrics the metrics
             */
            public void setMetrics(Map<String, Metric> metrics) {
                this.metrics = metrics;
            }

            /**
             * Sets permissions.
             *
             * @param permissions the permissions
             */
            public void setPermissions(Permissions permissions) {
                this.permissions = permissions;
            }

            /**
             * Sets tier.
             *
             * @param tier the tier
             */
            public void setTier(Tier tier) {
                this.tier = tier;
            }
        }

        /**
         * The type Member.
         */
        public class Member {
            /**
             * Inner class: creating one in code needs an enclosing Model, as in model.new
             * Member(). confirmedDate is parsed into a Date, while memberSince stays a raw string.
             * Neither confirmedDate nor emailConfirmationRequired has a setter.
             */
            @Expose
            @SerializedName("avatar_url")
            private String avatarUrl;
            @Expose
            @SerializedName("confirmed_at")
            private Date   confirmedDate;
            @Expose
            @SerializedName("first_name")
            private String firstName;
            @Expose
            @SerializedName("last_name")
            private String lastName;
            @Expose
            @SerializedName("member_id")
            private String memberId;
            @Expose
            @SerializedName("email_confirmation_required")
            private boolean emailConfirmationRequired;
            @Expose
            @SerializedName("member_since")
            private String  memberSince;
            @Expose
            private int     rank;

            /**
             * Gets avatar url.
             *
             * @return the avatar url
             */
            public String getAvatarUrl() {
                return avatarUrl;
            }

            /**
             * Gets confirmed date.
             *
             * @return the confirmed date
             */
            public Date getConfirmedDate() {
                return confirmedDate;
            }

            /**
             * Gets first name.
             *
             * @return the first name
             */
            public String getFirstName() {
                return firstName;
            }

            /**
             * Gets last name.
             *
             * @return the last name
             */
            public String getLastName() {
                return lastName;
            }

            /**
             * Gets member id.
             *
             * @return the member id
             */
            public String getMemberId() {
                return memberId;
            }

            /**
             * Gets member since.
             *
             * @return the member since
             */
            public String getMemberSince() {
                return memberSince;
            }

            /**
             * Gets rank.
             *
             * @return the rank
             */
            public int getRank() {
                return rank;
            }

            /**
             * Sets avatar url.
             *
             * @param avatarUrl the avatar url
             */
            public void setAvatarUrl(String avatarUrl) {
                this.avatarUrl = avatarUrl;
            }

            /**
             * Sets first name.
             *
             * @param firstName the first name
             */
            public void setFirstName(String firstName) {
                this.firstName = firstName;
            }

            /**
             * Sets last name.
             *
             * @param lastName the last name
             */
            public void setLastName(String lastName) {
                this.lastName = lastName;
            }

            /**
             * Sets member id.
             *
             * @param memberId the member id
             */
            public void setMemberId(String memberId) {
                this.memberId = memberId;
            }

            /**
             * Sets member since.
             *
             * @param memberSince the member since
             */
            public void setMemberSince(String memberSince) {
                this.memberSince = memberSince;
            }

            /**
             * Sets rank.
             *
             * @param rank the rank
             */
            public void setRank(int rank) {
                this.rank = rank;
            }

            /**
             * Is email confirmation required boolean.
             *
             * @return the boolean
             */
            public boolean isEmailConfirmationRequired() {
                return emailConfirmationRequired;
            }
        }

        /**
         * The type Metric.
         */
        public class Metric {
            /**
             * Inner class that needs an enclosing Model to construct. Every amount is a primitive
             * double that stays 0.0 when its key is missing, so an absent value looks the same as
             * zero.
             */
            @Expose
            private double balance;
            @Expose
            private String label;
            @Expose
            @SerializedName("last_12mo")
            private double last12mo;
            @Expose
            @SerializedName("last_30d")
            private double last30d;
            @Expose
            @SerializedName("life_time")
            private double lifeTime;
            @Expose
            private double mtd;
            @Expose
            private double redeem_total;
            @Expose
            private double today;
            @Expose
            private double ytd;

            /**
             * Gets balance.
             *
             * @return the balance
             */
            public double getBalance() {
                return balance;
            }

            /**
             * Gets label.
             *
             * @return the label
             */
            public String getLabel() {
                return label;
            }

            /**
             * Gets last 12 mo.
             *
             * @return the last 12 mo
             */
            public double getLast12mo() {
                return last12mo;
            }

            /**
             * Gets last 30 d.
             *
             * @return the last 30 d
             */
            public double getLast30d() {
                return last30d;
            }

            /**
             * Gets life time.
             *
             * @return the life time
             */
            public double getLifeTime() {
                return lifeTime;
            }

            /**
             * Gets mtd.
             *
             * @return the mtd
             */
            public double getMtd() {
                return mtd;
            }

            /**
             * Gets redeem total.
             *
             * @return the redeem total
             */
            public double getRedeem_total() {
                return redeem_total;
            }

            /**
             * Gets today.
             *
             * @return the today
             */
            public double getToday() {
                return today;
            }

            /**
             * Gets ytd.
             *
             * @return the ytd
             */
            public double getYtd() {
                return ytd;
            }

            /**
             * Sets balance.
             *
             * @param balance the balance
             */
            public void setBalance(double balance) {
                this.balance = balance;
            }

            /**
             * Sets label.
             *
             * @param label the label
             */
            public void setLabel(String label) {
                this.label = label;
            }

            /**
             * Sets last 12 mo.
             *
             * @param last12mo the last 12 mo
             */
            public void setLast12mo(double last12mo) {
                this.last12mo = last12mo;
            }

            /**
             * Sets last 30 d.
             *
             * @param last30d the last 30 d
             */
            public void setLast30d(double last30d) {
                this.last30d = last30d;
            }

            /**
             * Sets life time.
             *
             * @param lifeTime the life time
             */
            public void setLifeTime(double lifeTime) {
                this.lifeTime = lifeTime;
            }

            /**
             * Sets mtd.
             *
             * @param mtd the mtd
             */
            public void setMtd(double mtd) {
                this.mtd = mtd;
            }

            /**
             * Sets redeem total.
             *
             * @param redeem_total the redeem total
             */
            public void setRedeem_total(double redeem_total) {
                this.redeem_total = redeem_total;
            }

            /**
             * Sets today.
             *
             * @param today the today
             */
            public void setToday(double today) {
                this.today = today;
            }

            /**
             * Sets ytd.
             *
             * @param ytd the ytd
             */
            public void setYtd(double ytd) {
                this.ytd = ytd;
            }
        }

        /**
         * The type Permissions.
         */
        public class Permissions {
            /**
             * Both values are strings, not booleans.
             */
            @Expose
            @SerializedName("connections")
            private String connections;
            @Expose
            @SerializedName("members")
            private String members;

            /**
             * Gets connections.
             *
             * @return the connections
             */
            public String getConnections() {
                return connections;
            }

            /**
             * Gets members.
             *
             * @return the members
             */
            public String getMembers() {
                return members;
            }

            /**
             * Sets connections.
             *
             * @param connections the connections
             */
            public void setConnections(String connections) {
                this.connections = connections;
            }

            /**
             * Sets members.
             *
             * @param members the members
             */
            public void setMembers(String members) {
                this.members = members;
            }
        }

        /**
         * The type Current tier.
         */
        public class CurrentTier {
            /**
             * expirationDate is kept as a string and not parsed, unlike Member.confirmedDate.
             */
            @Expose
            @SerializedName("expiration_date")
            private String expirationDate;
            @Expose
            private String label;
            @Expose
            private String name;

            /**
             * Gets expiration date.
             *
             * @return the expiration date
             */
            public String getExpirationDate() {
                return expirationDate;
            }

            /**
             * Gets label.
             *
             * @return the label
             */
            public String getLabel() {
                return label;
            }

            /**
             * Gets name.
             *
             * @return the name
             */
            public String getName() {
                return name;
            }

            /**
             * Sets expiration date.
             *
             * @param expirationDate the expiration date
             */
            public void setExpirationDate(String expirationDate) {
                this.expirationDate = expirationDate;
            }

            /**
             * Sets label.
             *
             * @param label the label
             */
            public void setLabel(String label) {
                this.label = label;
            }

            /**
             * Sets name.
             *
             * @param name the name
             */
            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * The type Tier.
         */
        public class Tier {
            /**
             * metrics and tiers start as empty lists, so a Tier built in code returns empty lists
             * rather than null. The setters accept null, so callers cannot count on a non-null
             * list.
             */
            @Expose
            @SerializedName("current_tier")
            private CurrentTier currentTier;
            @Expose
            @SerializedName("expressions_exist")
            private boolean     expressionsExist;
            /**
             * Names only. The values live in Summary.metrics, which is keyed by string.
             */
            @Expose
            private List<String> metrics = new ArrayList<>();
            @Expose
            @SerializedName("primary_metric_name")
            private String primaryMetricName;
            @Expose
            @SerializedName("tier_in_progression")
            private String tierInProgression;
            @Expose
            private List<Tier_> tiers = new ArrayList<>();

            /**
             * Gets current tier.
             *
             * @return the current tier
             */
            public CurrentTier getCurrentTier() {
                return currentTier;
            }

            /**
             * Gets metrics.
             *
             * @return the metrics
             */
            public List<String> getMetrics() {
                return metrics;
            }

            /**
             * Gets primary metric name.
             *
             * @return the primary metric name
             */
            public String getPrimaryMetricName() {
                return primaryMetricName;
            }

            /**
             * Gets tier in progression.
             *
             * @return the tier in progression
             */
            public String getTierInProgression() {
                return tierInProgression;
            }

            /**
             * Gets tiers.
             *
             * @return the tiers
             */
            public List<Tier_> getTiers() {
                return tiers;
            }

            /**
             * Sets current tier.
             *
             * @param currentTier the current tier
             */
            public void setCurrentTier(CurrentTier currentTier) {
                this.currentTier = currentTier;
            }

            /**
             * Sets metrics.
             *
             * @param metrics the metrics
             */
            public void setMetrics(List<String> metrics) {
                this.metrics = metrics;
            }

            /**
             * Sets primary metric name.
             *
             * @param primaryMetricName the primary metric name
             */
            public void setPrimaryMetricName(String primaryMetricName) {
                this.primaryMetricName = primaryMetricName;
            }

            /**
             * Sets tier in progression.
             *
             * @param tierInProgression the tier in progression
             */
            public void setTierInProgression(String tierInProgression) {
                this.tierInProgression = tierInProgression;
            }

            /**
             * Sets tiers.
             *
             * @param tiers the tiers
             */
            public void setTiers(List<Tier_> tiers) {
                this.tiers = tiers;
            }

            /**
             * Is expressions exist boolean.
             *
             * @return the boolean
             */
            public boolean isExpressionsExist() {
                return expressionsExist;
            }

            /**
             * Sets expressions exist.
             *
             * @param expressionsExist the expressions exist
             */
            public void setExpressionsExist(boolean expressionsExist) {
                this.expressionsExist = expressionsExist;
            }
        }

        /**
         * The type Tier .
         */
        public class Tier_ {
            /**
             * A separate type from Tier that holds one entry of Tier.tiers.
             */
            @Expose
            private String description;
            @Expose
            private String label;
            /**
             * Thresholds are Integer while Metric amounts are double, so comparing them widens the
             * threshold. For example, a threshold of 1500 against a balance of 1499.5 compares as
             * below. A map value can be null, which throws if it is unboxed.
             */
            @Expose
            @SerializedName("metric_thresholds")
            private Map<String, Integer> metricThresholds;
            @Expose
            private String name;

            /**
             * Gets description.
             *
             * @return the description
             */
            public String getDescription() {
                return description;
            }

            /**
             * Gets label.
             *
             * @return the label
             */
            public String getLabel() {
                return label;
            }

            /**
             * Gets metric thresholds.
             *
             * @return the metric thresholds
             */
            public Map<String, Integer> getMetricThresholds() {
                return metricThresholds;
            }

            /**
             * Gets name.
             *
             * @return the name
             */
            public String getName() {
                return name;
            }

            /**
             * Sets description.
             *
             * @param description the description
             */
            public void setDescription(String description) {
                this.description = description;
            }

            /**
             * Sets label.
             *
             * @param label the label
             */
            public void setLabel(String label) {
                this.label = label;
            }

            /**
             * Sets metric thresholds.
             *
             * @param metricThresholds the metric thresholds
             */
            public void setMetricThresholds(Map<String, Integer> metricThresholds) {
                this.metricThresholds = metricThresholds;
            }

            /**
             * Sets name.
             *
             * @param name the name
             */
            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
