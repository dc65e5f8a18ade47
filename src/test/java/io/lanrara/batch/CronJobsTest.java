/*
 * Runs each customer, board and reward batch job once or twice against data seeded by load, then
 * checks what it changed or requested. Notification jobs are judged by the user ids they loaded
 * and process jobs by the customer rows they changed. The listing tests seed more than 100
 * matching customers, so each job has to read past its first page. The last two tests pin the
 * paging rules the paging jobs share: a failed page is skipped, an empty page ends the run, and
 * two failed pages in a row also end it.
 */
package io.lanrara.batch;

import static org.assertj.core.api.Assertions.assertThat;

import io.lanrara.batch.cms.board.DeleteArticleViewJob;
import io.lanrara.batch.customer.CustomerStatisticJob;
import io.lanrara.batch.customer.DormantCustomerNotification;
import io.lanrara.batch.customer.DormantCustomerNotificationJob;
import io.lanrara.batch.customer.DormantCustomerProcessJob;
import io.lanrara.batch.customer.DormantCustomerSecedeNotificationJob;
import io.lanrara.batch.customer.DormantCustomerSecedeProcessJob;
import io.lanrara.batch.customer.DormantCustomerWithdrawal;
import io.lanrara.batch.customer.ExpiredCustomerCreditNotification;
import io.lanrara.batch.customer.MarketingAcceptanceNotification;
import io.lanrara.batch.customer.MarketingAgreementNotification;
import io.lanrara.batch.customer.PrivacyAgreementNotification;
import io.lanrara.batch.customer.PrivacyPolicyNotification;
import io.lanrara.batch.customer.RemoveSecedeUserInformationJob;
import io.lanrara.batch.event.reward.RewardProcessJob;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections4.ListUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CronJobsTest extends PlatformServicesTestSupport {

    @Autowired
    DeleteArticleViewJob deleteArticleViewJob;
    @Autowired
    CustomerStatisticJob customerStatisticJob;
    @Autowired
    DormantCustomerNotificationJob dormantCustomerNotificationJob;
    @Autowired
    DormantCustomerProcessJob dormantCustomerProcessJob;
    @Autowired
    DormantCustomerSecedeNotificationJob dormantCustomerSecedeNotificationJob;
    @Autowired
    DormantCustomerSecedeProcessJob dormantCustomerSecedeProcessJob;
    @Autowired
    ExpiredCustomerCreditNotification expiredCustomerCreditNotification;
    @Autowired
    MarketingAgreementNotification marketingAgreementNotification;
    @Autowired
    PrivacyAgreementNotification privacyAgreementNotification;
    @Autowired
    RemoveSecedeUserInformationJob removeSecedeUserInformationJob;
    @Autowired
    RewardProcessJob rewardProcessJob;
    @Autowired
    DormantCustomerNotification dormantCustomerNotification;
    @Autowired
    DormantCustomerWithdrawal dormantCustomerWithdrawal;
    @Autowired
    MarketingAcceptanceNotification marketingAcceptanceNotification;
    @Autowired
    PrivacyPolicyNotification privacyPolicyNotification;

    /**
     * Runs the job's work as its cron does, without the run stamp.
     */
    private static void run(AbstractCronBatchJob job) {
        // Calling process directly lets two back-to-back runs both do their work, so the statistic
        // and reward tests check that repeating the work adds nothing.
        job.process();
    }

    private static List<String> ids(int from, int count) {
        // ids(1000, 3) gives "1000", "1001", "1002", as strings because the loaded ids are
        // compared as strings.
        return IntStream.range(from, from + count).mapToObj(String::valueOf).collect(Collectors.toList());
    }

    @Test
    void deleteArticleViewJobDeletesThePastViews() {
        // Only the view dated today, article 2, survives; the views one and thirty days old are
        // deleted.
        load("view article=1 date=-1d", "view article=2 date=+0d", "view article=3 date=-30d");
        run(deleteArticleViewJob);
        assertThat(services.all("view")).extracting(v -> v.get("article")).containsExactly("2");
    }

    @Test
    void customerStatisticJobHasTheFiveStatisticsOfYesterdayMadeOnce() {
        load("customer id=1 count=3 login=a status=ACTIVE registered=-1dT09:00 gender=F birthYear=1990 device=IOS",
                "customer id=9 login=b status=ACTIVE registered=+0dT01:00 gender=M birthYear=1980 device=IOS");
        // The second run must not add rows: there are exactly five statistics, each dated
        // yesterday.
        run(customerStatisticJob);
        run(customerStatisticJob);
        List<Map<String, String>> stats = services.all("stat");
        assertThat(stats).extracting(s -> s.get("stat")).containsExactly("age", "gender", "register", "register-device", "register-device-hour");
        assertThat(stats).allMatch(s -> s.get("date").equals(LocalDate.now().minusDays(1).toString()));
        // Only the three customers registered yesterday count; the one registered today is left
        // out.
        assertThat(stats.get(2).get("value")).isEqualTo("{all=3}");
        // The three sign-ups from yesterday share device IOS and 09:00, giving one key with a
        // count of 3.
        assertThat(stats.get(4).get("value")).isEqualTo("{IOS@9=3}");
    }

    @Test
    void dormantCustomerNotificationJobLoadsEveryCustomerDueForTheNotice() {
        // Only the 120 customers at -11m are due; the -10m and -13m groups must not be loaded.
        load("customer id=1000 count=120 login=due status=ACTIVE lastLogin=-11m", "customer id=2000 count=3 login=no status=ACTIVE lastLogin=-10m",
                "customer id=3000 count=3 login=gone status=ACTIVE lastLogin=-13m");
        run(dormantCustomerNotificationJob);
        // 120 ids span two pages of 100, so both pages must be read, and their ids kept in order.
        assertThat(loadedUserIds()).containsExactlyElementsOf(ids(1000, 120));
    }

    @Test
    void dormantCustomerProcessJobTurnsEveryCustomerPastTheDormancyPeriodDormant() {
        // Customers at -13m become DORMANT, while those at -11m keep their status.
        load("customer id=1000 count=130 login=due status=ACTIVE lastLogin=-13m", "customer id=2000 count=3 login=no status=ACTIVE lastLogin=-11m");
        run(dormantCustomerProcessJob);
        assertThat(customerIds("status", "DORMANT")).containsExactlyElementsOf(ids(1000, 130));
    }

    @Test
    void dormantCustomerSecedeNotificationJobLoadsEveryDormantCustomerDueForTheNotice() {
        // The 101 dormant customers at -47m are due; the -46m group is too recent, and the ACTIVE
        // group at -47m is not dormant.
        load("customer id=1000 count=101 login=due status=DORMANT lastLogin=-47m", "customer id=2000 count=3 login=no status=DORMANT lastLogin=-46m",
                "customer id=3000 count=3 login=active status=ACTIVE lastLogin=-47m");
        run(dormantCustomerSecedeNotificationJob);
        assertThat(loadedUserIds()).containsExactlyElementsOf(ids(1000, 101));
    }

    @Test
    void dormantCustomerSecedeProcessJobSecedesEveryDormantCustomerPastTheWithdrawalPeriod() {
        // Only dormant customers at -49m are seceded; the -47m group stays dormant.
        load("customer id=1000 count=150 login=due status=DORMANT lastLogin=-49m", "customer id=2000 count=3 login=no status=DORMANT lastLogin=-47m");
        run(dormantCustomerSecedeProcessJob);
        assertThat(customerIds("status", "SECEDED")).containsExactlyElementsOf(ids(1000, 150));
        // Secession stamps today's date.
        assertThat(customer("1000").get("secededDate")).isEqualTo(LocalDate.now().toString());
    }

    @Test
    void marketingAgreementNotificationLoadsTheUserOfEveryMarketingContract() {
        // 105 of the 300 customers have marketing contracts; the five privacy contracts do not
        // count.
        load("customer id=1 count=300 login=c status=ACTIVE", "contract customer=1 count=105 type=MARKETING_NOTIFICATION",
                "contract customer=200 count=5 type=PRIVACY_NOTIFICATION");
        run(marketingAgreementNotification);
        assertThat(loadedUserIds()).containsExactlyElementsOf(ids(1, 105));
    }

    @Test
    void expiredCustomerCreditNotificationLoadsEveryCustomerWhoseCreditExpiresWithin30Days() {
        // Credit expiring in 10 days is due; credit 40 days out or already expired is not.
        load("customer id=1 count=102 login=c status=ACTIVE creditExpiry=+10d", "customer id=200 count=2 login=l status=ACTIVE creditExpiry=+40d",
                "customer id=300 count=2 login=x status=ACTIVE creditExpiry=-1d");
        run(expiredCustomerCreditNotification);
        assertThat(loadedUserIds()).containsExactlyElementsOf(ids(1, 102));
    }

    @Test
    void removeSecedeUserInformationJobRemovesThePersonalDataOfCustomersSecededBeforeTheKeptDays() {
        // The cut-off falls between 29 and 31 days: customers 1 and 2, seceded 31 days ago, lose
        // name, phone and email, while customer 5 at 29 days and the active customer 9 keep
        // theirs.
        load("customer id=1 count=2 login=old status=SECEDED secededDate=-31d name=Kim phone=010 email=k@x",
                "customer id=5 login=new status=SECEDED secededDate=-29d name=Lee phone=011 email=l@x",
                "customer id=9 login=active status=ACTIVE name=Park phone=012 email=p@x");
        run(removeSecedeUserInformationJob);
        assertThat(customer("1")).doesNotContainKeys("name", "phone", "email");
        assertThat(customer("2")).doesNotContainKeys("name", "phone", "email");
        assertThat(customer("5")).containsEntry("name", "Lee");
        assertThat(customer("9")).containsEntry("name", "Park");
    }

    @Test
    void rewardProcessJobGrantsEachQueuedRewardOnce() {
        // Two queued rewards of 500 on a balance of 10 give 1010 after both runs; the done
        // reward's 7 is not added, and the second run adds nothing.
        load("customer id=1 login=a status=ACTIVE points=10", "reward id=1 customer=1 points=500 status=QUEUED", "reward id=2 customer=1 points=500 status=QUEUED",
                "reward id=5 customer=1 points=7 status=DONE");
        run(rewardProcessJob);
        run(rewardProcessJob);
        assertThat(services.all("reward")).allMatch(r -> r.get("status").equals("DONE"));
        assertThat(customer("1")).containsEntry("points", "1010");
    }

    @Test
    void theScheduledNotificationsAskForTheDormantCustomersAndPrivacyAgreementNotificationOnlyLogs() {
        load("customer id=1 login=a status=DORMANT");
        // Each of the four syncData calls must request /customers/dormant once, and the privacy
        // agreement run must request nothing.
        dormantCustomerNotification.syncData();
        dormantCustomerWithdrawal.syncData();
        marketingAcceptanceNotification.syncData();
        privacyPolicyNotification.syncData();
        run(privacyAgreementNotification);
        assertThat(requests()).containsExactly("/customers/dormant", "/customers/dormant", "/customers/dormant", "/customers/dormant");
    }

    @Test
    void aPageThatFailsIsSkippedAndTheFirstEmptyPageEndsTheRun() {
        // 250 due customers fill pages 0 to 2 with 100, 100 and 50, and page 1 is made to fail.
        load("customer id=1000 count=250 login=due status=ACTIVE lastLogin=-11m", "error path=/customers/dormant page=1");
        run(dormantCustomerNotificationJob);
        // Page 1 (ids 1100 to 1199) is missing, yet page 2 is still read, and the empty page 3
        // ends the run.
        assertThat(loadedUserIds()).containsExactlyElementsOf(ListUtils.union(ids(1000, 100), ids(1200, 50)));
        assertThat(services.all("request")).filteredOn(r -> r.get("path").equals("/customers/dormant"))
                .extracting(r -> r.get("page")).containsExactly("0", "1", "2", "3");
    }

    @Test
    void aSecondFailedPageInARowEndsTheRunOfEveryPagingJob() {
        // Each of the three paths fails on pages 1 and 2, and every job finds one customer on page
        // 0 of its path, so no run ends on an empty first page.
        load("customer id=1 login=a status=ACTIVE lastLogin=-11m", "customer id=2 login=b status=ACTIVE lastLogin=-13m",
                "customer id=3 login=c status=DORMANT lastLogin=-47m", "customer id=4 login=d status=DORMANT lastLogin=-49m",
                "customer id=5 login=e status=ACTIVE lastLogin=-1d creditExpiry=+10d", "contract customer=5 type=MARKETING_NOTIFICATION",
                "error path=/customers/dormant page=1", "error path=/customers/dormant page=2", "error path=/customers/contracts page=1",
                "error path=/customers/contracts page=2", "error path=/customers/credit-expiring page=1", "error path=/customers/credit-expiring page=2");
        for (AbstractCronBatchJob job : List.of(dormantCustomerNotificationJob, dormantCustomerProcessJob, dormantCustomerSecedeNotificationJob,
                dormantCustomerSecedeProcessJob, marketingAgreementNotification, expiredCustomerCreditNotification)) {
            run(job);
        }
        // Every job asks for pages 0, 1 and 2 and stops after the second failure, giving "012" six
        // times; requests without a page are left out.
        assertThat(services.all("request").stream().filter(r -> r.containsKey("page")).map(r -> r.get("page")).collect(Collectors.joining()))
                .isEqualTo("012".repeat(6));
    }
}
