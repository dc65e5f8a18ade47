/*
 * Matches rule-based assignable offers to active categories and saves the matches in one
 * transaction. executeJob runs only when the isadmin property is true, and stops with a
 * JobExecutionException when there are no rule-downloadable offers or no active categories. It
 * reads categories ten at a time, using the id of the last category seen as the cursor for the
 * next read. For each category, evaluateRuleExpression runs every offer's CATEGORY rule through
 * MVEL. Matches are collected as category id to offer ids and saved with the CATEGORY mapping
 * type; a failed save is logged and rolled back, not rethrown.
 */
package io.lanrara.batch.job;

import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.common.util.RandomUtil;
import io.lanrara.core.offer.domain.AssignableOffer;
import io.lanrara.core.offer.domain.AssignableOfferRuleXref;
import io.lanrara.core.offer.service.AssignableOfferService;
import io.lanrara.core.offer.service.type.AssignableOfferDownloadType;
import io.lanrara.core.offer.service.type.AssignableOfferMappingType;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.broadleafcommerce.common.rule.MvelHelper;
import org.broadleafcommerce.common.util.TransactionUtils;
import org.broadleafcommerce.core.catalog.domain.Category;
import org.broadleafcommerce.core.catalog.service.CatalogService;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

@Deprecated
public class AssignableOfferCategoryMappingJob extends AbstractJob {

	private static final Logger log = LoggerFactory.getLogger(AssignableOfferCategoryMappingJob.class);
	
	/**
	 * Defaults to false when the property is absent, so the job throws at start unless the
	 * property is explicitly set to true.
	 */
	@Value("${platform.config.common.site.isadmin:false}")
	protected Boolean isAdmin;
	
	@Resource(name = "blCatalogService")
	protected CatalogService catalogService;
	
	@Resource(name = "rcmAssignableOfferService")
	protected AssignableOfferService assignableOfferService; 
	
	@Resource(name = "rcmTransactionManager")
	protected PlatformTransactionManager transactionManager;
	
	@Override
	protected void executeJob(JobExecutionContext context) throws JobExecutionException {
		
		//Admin에서만 돌도록 함
		if ( BooleanUtils.isFalse(isAdmin) ) {
			throw new JobExecutionException("AssignableOfferCategoryMappingJob 은 Admin 에서만 실행되어야 합니다");
		}
		
		//먼저 룰 기반으로 처리되어야하는 assignableOffer 를 가져옴 
		List<AssignableOffer> assignableOffers = assignableOfferService.getAllDownloadableAssignableOffers(AssignableOfferDownloadType.RULE);
		
		// Failing here stops the job before any catalog read.
		if ( CollectionUtils.isEmpty(assignableOffers) ) {
			throw new JobExecutionException("There is no registered assignableOffers");
		}
		
		//어쨌든 category 에 대한 정보라서 category 의 총 건수를 가져와야함 
		int allCategoryCount = catalogService.readCountAllActiveCategories(null);
		
		// The count also bounds the page loop below, so zero would mean no pages at all.
		if ( allCategoryCount == 0 ) {
			throw new JobExecutionException("There is no registered category to assign offer");
		}
		
		int pageSize = getPageSize();
		
		// Starts null for the first read; after each category it holds that category's id, so the
		// next page is read from past the last id seen.
		Long lastId = null;

		Map<Long, List<Long>> assignableCategoryMappings = new HashMap<>();
		
		int i = 1;
		// The page count is the count divided by the page size, rounded up: 25 categories with
		// size 10 run pages 0, 1 and 2, since 30 is not below 25.
		for ( int page = 0; page * pageSize < allCategoryCount; page++ ) {
			List<Category> categories = catalogService.readAllActiveCategories(null, pageSize, lastId);
			
			Iterator<Category> categoryIterator = categories.iterator();
			while ( categoryIterator.hasNext() ) {
				log.debug(i++ + "번째 카테고리 검사 중");
				Category category = categoryIterator.next();

				// A fresh list per category, so offer ids never carry over between categories.
				List<Long> assignableOfferIds = new ArrayList<>();
				
				int j = 1;
				// Every offer is evaluated against every category, so the cost grows with
				// categories times offers.
				for ( AssignableOffer assignableOffer : assignableOffers ) {
					//rule xref 컬렉션을 미리 로딩해둠
					assignableOffer.getAssignableOfferRuleXrefs().size();
					
					log.debug(j++ + "번째 AssignableOffer 의 Rule 평가 중");
					boolean result = evaluateRuleExpression(category, assignableOffer);
					if ( result ) {
						assignableOfferIds.add(assignableOffer.getId());
					}
				}

				// Only categories with at least one matching offer become keys, so every stored
				// list is non-empty.
				if ( CollectionUtils.isNotEmpty(assignableOfferIds) ) {
					log.debug(	"Assignable Offer 가 검출됨");
					assignableCategoryMappings.put(category.getId(), assignableOfferIds);
				}
				
				//다음 페이지 조회 기준이 되도록 맨 마지막 놈의 id 를 넣어줌
				lastId = category.getId();
			}
		}
		
		// When nothing matched, no transaction is opened and nothing is written.
		if ( MapUtils.isNotEmpty(assignableCategoryMappings) ) {
			//마지막 mapping 저장은 transactional 로 처리되도록 함
			TransactionStatus status = TransactionUtils.createTransaction("assignCategoryMapping", TransactionDefinition.PROPAGATION_REQUIRED, transactionManager);
			try { 
				log.debug("assignProductMapping 저장 중");
				assignableOfferService.createAssignableOfferMappings(assignableCategoryMappings, AssignableOfferMappingType.CATEGORY);
				// The false flag commits.
				TransactionUtils.finalizeTransaction(status, transactionManager, false);
			} catch ( Exception e ) {
				//tracking 가능하도록 로그 남기고 rollback 함
				ExceptionUtil.printStackTrace(e);
				// The true flag rolls back; because the exception is swallowed, executeJob still
				// returns normally.
				TransactionUtils.finalizeTransaction(status, transactionManager, true);
			}
		}
	}
	
	@Override
	protected boolean executeExactTime() {
		return true;
	}
	
	@SuppressWarnings("unused")
	private String createVersionKey() {
		String versionKey = null;
		//생성될때까지 재시도함
		while ( versionKey == null ) {
			try { 
				versionKey = RandomUtil.generateRandomId(20);
			} catch ( NoSuchAlgorithmException e ) {}
		}
		
		return versionKey;
	}
	
	/**
	 * True only when the offer has a CATEGORY rule, has no PRODUCT rule, and the MVEL rule holds
	 * for this category. Rules {CATEGORY} are evaluated, while {PRODUCT, CATEGORY} and {} both
	 * give false.
	 */
	private boolean evaluateRuleExpression(Category category, AssignableOffer assignableOffer) {
		Map<String, AssignableOfferRuleXref> rules = assignableOffer.getAssignableOfferRuleXrefs();
		
		if ( MapUtils.isEmpty(rules) ) {
			return false;
		}
		
		//PRODUCT 에 대해서 rule 평가식이 존재하거나 CATEGORY 평가식이 없는 경우는 여기서 매핑하지 않음
		if ( rules.containsKey("PRODUCT") || !rules.containsKey("CATEGORY") ) {
			return false;
		}
		
		//여기에 도착했다면 CATEGORY 에 대한 Rule 평가식으로 판단함
		String ruleExpression = rules.get("CATEGORY").getRule();

		// The rule expression refers to the category through the key "category".
		Map<String, Object> ruleParams = new HashMap<>();
		ruleParams.put("category", category);
		return MvelHelper.evaluateRule(ruleExpression, ruleParams);
	}
	
	/**
	 * A fixed size of 10 serves both as the read limit and as the divisor in the page loop bound.
	 */
	private int getPageSize() {
		return 10;
	}
}
