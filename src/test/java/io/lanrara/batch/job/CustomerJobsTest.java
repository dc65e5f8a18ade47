/*
 * Tests the customer lifecycle jobs (dormancy notice, deactivation and withdrawal) and the
 * marketing, privacy and birthday notices, all against seeded BLC_CUSTOMER rows. As the tests use
 * it, customers(n, columns, values...) seeds n rows sharing those values. Rows one day either side
 * of each cutoff show which dates qualify. Messages recorded by the platform services are reduced
 * to "id:channel:template" and compared in order with ids sorted ascending, so each job is
 * expected to send in ascending id order.
 */
package io.lanrara.batch.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lanrara.batch.scheduler.SchedulerTestSupport;
import io.lanrara.profile.core.service.CustomerDormancyService;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.broadleafcommerce.common.exception.ServiceException;
import org.broadleafcommerce.profile.core.service.CustomerService;
import org.junit.jupiter.api.Test;
import org.mockito.AdditionalAnswers;
import org.quartz.JobExecutionContext;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;

class CustomerJobsTest extends SchedulerTestSupport {

    /**
     * Column list for the dormancy tests; each customers call that uses it passes five values in
     * this order.
     */
    private static final String LOGIN = "STATUS, LAST_LOGIN_DATE, NAME, EMAIL, PHONE_NUMBER";

    @Autowired
    CustomerDormancyService customerDormancyService;
    @Autowired
    CustomerService customerService;
    @Autowired
    PlatformTransactionManager transactionManager;

    private static Timestamp at(LocalDate day) {
        // A fixed 10:00 time keeps the boundaries at whole days.
        return Timestamp.valueOf(day.atTime(10, 0));
    }

    private static LocalDate monthsAgo(int months) {
        return LocalDate.now().minusMonths(months);
    }

    private List<Long> ids(String where) {
        // The condition goes into the query text as written. Ordering by ID matches the order in
        // which messages are compared.
        return jdbc.queryForList("SELECT ID FROM BLC_CUSTOMER WHERE " + where + " ORDER BY ID", Long.class);
    }

    /**
     * The customers messaged, in order, each as id:channel:template.
     */
    private List<String> messages() {
        // The regex pulls three groups out of the JSON body. For example,
        // {"channel":"EMAIL",...,"template":"DORMANCY_NOTIFICATION","customerId":7,...} becomes
        // 7:EMAIL:DORMANCY_NOTIFICATION. This needs customerId to follow template directly.
        return services.all("message").stream().map(m -> m.get("body").replaceAll(".*\"channel\":\"(\\w+)\".*\"template\":\"(\\w+)\",\"customerId\":(\\d+).*", "$3:$1:$2"))
                .collect(Collectors.toList());
    }

    private List<String> messages(List<Long> ids, String channelAndTemplate) {
        return ids.stream().map(id -> id + ":" + channelAndTemplate).collect(Collectors.toList());
    }

    @Test
    void dormancyNotificationTellsTheActiveCustomersWhoseNoticePeriodBeginsToday() throws Exception {
        // Only a last login exactly eleven months ago qualifies. One day earlier or later, or a
        // dormant status, gets no notice.
        customers(3, LOGIN, "ACTIVE", at(monthsAgo(11)), "Kim", "kim@example.com", "010");
        customers(1, LOGIN, "ACTIVE", at(monthsAgo(11).minusDays(1)), "Lee", "lee@example.com", "011");
        customers(1, LOGIN, "ACTIVE", at(monthsAgo(11).plusDays(1)), "Park", "park@example.com", "012");
        customers(1, LOGIN, "DORMANT", at(monthsAgo(11)), "Choi", "choi@example.com", "013");

        // The map returned by runOnce must carry RESULT_CODE SUCCESS.
        assertThat(runOnce(DormancyCustomerNotificationJob.class.getName(), "notificationType", "EMAIL").get("RESULT_CODE")).isEqualTo("SUCCESS");
        assertThat(messages()).containsExactlyElementsOf(messages(ids("NAME = 'Kim'"), "EMAIL:DORMANCY_NOTIFICATION"));
    }

    @Test
    void dormancyDeactivationTurnsDormantTheActiveCustomersWithoutLoginForTwelveMonths() throws Exception {
        // A login exactly twelve months ago turns the customer dormant with a DORMANT_DATE; a
        // login one day later keeps the customer active.
        customers(3, LOGIN, "ACTIVE", at(monthsAgo(12)), "Kim", "kim@example.com", "010");
        customers(2, LOGIN, "ACTIVE", at(monthsAgo(12).plusDays(1)), "Lee", "lee@example.com", "011");

        runOnce(DormancyCustomerDeactivationJob.class.getName());
        assertThat(ids("STATUS = 'DORMANT' AND DORMANT_DATE IS NOT NULL")).isEqualTo(ids("NAME = 'Kim'")).hasSize(3);
        assertThat(ids("STATUS = 'ACTIVE'")).isEqualTo(ids("NAME = 'Lee'"));
    }

    @Test
    void dormancyWithdrawalWithdrawsTheDormantCustomersWithoutLoginForFourYearsAndClearsTheirData() throws Exception {
        // Dormant customers with a login exactly 48 months ago are withdrawn. Active customers are
        // left alone even at 49 months.
        customers(2, LOGIN, "DORMANT", at(monthsAgo(48)), "Kim", "kim@example.com", "010");
        customers(1, LOGIN, "DORMANT", at(monthsAgo(48).plusDays(1)), "Lee", "lee@example.com", "011");
        customers(1, LOGIN, "ACTIVE", at(monthsAgo(49)), "Park", "park@example.com", "012");

        runOnce(DormancyCustomerWithdrawalJob.class.getName());
        List<Map<String, Object>> withdrawn = jdbc.queryForList("SELECT * FROM BLC_CUSTOMER WHERE STATUS = 'WITHDRAWN'");
        // Withdrawal must clear the name, email and phone, and stamp WITHDRAWN_DATE.
        assertThat(withdrawn).hasSize(2).allMatch(c -> c.get("NAME") == null && c.get("EMAIL") == null && c.get("PHONE_NUMBER") == null
                && c.get("WITHDRAWN_DATE") != null);
        assertThat(ids("STATUS <> 'WITHDRAWN'")).isEqualTo(ids("NAME IN ('Lee', 'Park')"));
    }

    @Test
    void customersWhoseDeactivationFailsAreNamedWhileTheOthersAreDone() throws Exception {
        customers(4, LOGIN, "ACTIVE", at(monthsAgo(13)), "Kim", "kim@example.com", "010");
        // The second and third of the four rows, by id, are made to fail.
        Long failing = ids("1 = 1").get(1);
        Long broken = ids("1 = 1").get(2);
        DormancyCustomerDeactivationJob job = new DormancyCustomerDeactivationJob();
        // delegatesTo sends every unstubbed call to the real service, so only the two stubbed
        // customers throw and the rest are really deactivated.
        job.customerDormancyService = mock(CustomerDormancyService.class, AdditionalAnswers.delegatesTo(customerDormancyService));
        doThrow(new ServiceException("locked")).when(job.customerDormancyService).deactivateCustomer(argThat(c -> c.getId().equals(failing)));
        // A checked ServiceException and an unchecked IllegalStateException are both expected to
        // be collected. The message lists both ids, comma-joined, in id order.
        doThrow(new IllegalStateException("lost")).when(job.customerDormancyService).deactivateCustomer(argThat(c -> c.getId().equals(broken)));
        // The job is built with new, so its collaborators are assigned by hand.
        job.customerService = customerService;
        job.transactionManager = transactionManager;

        assertThatThrownBy(() -> job.executeJob(mock(JobExecutionContext.class)))
                .hasMessage("Failed to deactivate dormancy customer is " + failing + "," + broken);
        // The two failed customers stay active while the other two become dormant.
        assertThat(ids("STATUS = 'ACTIVE'")).containsExactly(failing, broken);
    }

    @Test
    void marketingReceiveAgreementTellsTheActiveCustomersWhoAgreedAtLeastBeforeYearYearsAgo() throws Exception {
        String columns = "STATUS, RECEIVE_MARKETING, MARKETING_AGREED_DATE, NAME, PHONE_NUMBER";
        // With beforeYear 2, an agreement two years and one day ago qualifies and one two years
        // less a day ago does not. Customers who are opted out or dormant are skipped even at
        // three years.
        customers(101, columns, "ACTIVE", true, Timestamp.valueOf(LocalDateTime.now().minusYears(2).minusDays(1)), "Kim", "010");
        customers(1, columns, "ACTIVE", true, Timestamp.valueOf(LocalDateTime.now().minusYears(2).plusDays(1)), "Lee", "011");
        customers(1, columns, "ACTIVE", false, Timestamp.valueOf(LocalDateTime.now().minusYears(3)), "Park", "012");
        customers(1, columns, "DORMANT", true, Timestamp.valueOf(LocalDateTime.now().minusYears(3)), "Choi", "013");

        // Job attributes follow the class name as name/value pairs.
        runOnce(MarketingReceiveAgreementJob.class.getName(), "beforeYear", "2");
        assertThat(messages()).containsExactlyElementsOf(messages(ids("NAME = 'Kim'"), "SMS:MARKETING_RECEIVE_AGREEMENT"));
    }

    @Test
    void privacyTermsTellEveryActiveCustomer() throws Exception {
        // All 102 active customers are expected in id order; dormant and withdrawn customers get
        // nothing.
        customers(102, "STATUS, PHONE_NUMBER", "ACTIVE", "010");
        customers(1, "STATUS, PHONE_NUMBER", "DORMANT", "011");
        customers(1, "STATUS, PHONE_NUMBER", "WITHDRAWN", "012");

        runOnce(PrivacyTermsNotificationJob.class.getName(), "notificationType", "SMS");
        assertThat(messages()).containsExactlyElementsOf(messages(ids("STATUS = 'ACTIVE'"), "SMS:PRIVACY_TERMS"));
    }

    @Test
    void upcomingBirthdayTellsTheActiveCustomersBornPlusDayDaysFromToday() throws Exception {
        String columns = "STATUS, BIRTH_DAY, NAME, EMAIL";
        // Born thirty years back on the day three days ahead. The year doesn't matter, only month
        // and day equal to today plus plusDay; one day either way doesn't match.
        LocalDate birthday = LocalDate.now().plusDays(3).minusYears(30);
        customers(101, columns, "ACTIVE", birthday, "Kim", "kim@example.com");
        customers(1, columns, "ACTIVE", birthday.plusDays(1), "Lee", "lee@example.com");
        customers(1, columns, "ACTIVE", birthday.minusDays(1), "Park", "park@example.com");
        customers(1, columns, "DORMANT", birthday, "Choi", "choi@example.com");

        runOnce(UpcomingBirthDayCustomerNotificationJob.class.getName(), "plusDay", "3", "notificationType", "EMAIL");
        assertThat(messages()).containsExactlyElementsOf(messages(ids("NAME = 'Kim'"), "EMAIL:UPCOMING_BIRTHDAY"));
    }

    @Test
    void upcomingBirthdayInTestModeOnlyTellsTheNamedUser() throws Exception {
        // Three customers have a birthday seven days ahead, yet in test mode only the named user
        // is told, and that user has no birthday set. With no notificationType given, SMS is
        // expected.
        customers(3, "STATUS, BIRTH_DAY, PHONE_NUMBER", "ACTIVE", LocalDate.now().plusDays(7).minusYears(20), "010");
        customers(1, "STATUS, PHONE_NUMBER", "ACTIVE", "011");
        // The tester's username is read back from the row seeded with phone "011".
        String tester = jdbc.queryForObject("SELECT USERNAME FROM BLC_CUSTOMER WHERE PHONE_NUMBER = '011'", String.class);

        runOnce(UpcomingBirthDayCustomerNotificationJob.class.getName(), "mode", "test", "username", tester);
        assertThat(messages()).containsExactlyElementsOf(messages(ids("PHONE_NUMBER = '011'"), "SMS:UPCOMING_BIRTHDAY"));
    }
}
