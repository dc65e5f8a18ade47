/*
 * Matches rule-based assignable offers to active products and saves the matches in one
 * transaction. executeJob has the same guards as the category job: it runs only on admin and stops
 * when there are no offers or no active products. It reads products ten at a time, using the id of
 * the last product seen as the cursor. It loads each product's categories once and checks every
 * offer with evaluateRuleExpression. An offer matches only if its PRODUCT rule holds for the
 * product and, when it also has a CATEGORY rule, that rule holds for every one of the product's
 * categories. Matches are saved with the PRODUCT mapping type; a failed save is rolled back and
 * logged.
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
import org.apache.commons.lang3.StringUtils;
import org.broadleafcommerce.common.rule.MvelHelper;
import org.broadleafcommerce.common.util.TransactionUtils;
import org.broadleafcommerce.core.catalog.domain.Category;
import org.broadleafcommerce.core.catalog.domain.Product;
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
public class AssignableOfferProductMappingJob extends AbstractJob {

	private static final Logger log = LoggerFactory.getLogger(AssignableOfferProductMappingJob.class);
	
	/**
	 * Defaults to false when the property is absent, so the job throws at start unless the
	 * property is set to true.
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
			throw new JobExecutionException("AssignableOfferProductMappingJob 은 Admin 에서만 실행되어야 합니다");
		}
		
		//먼저 룰 기반으로 처리되어야하는 assignableOffer 를 가져옴 
		List<AssignableOffer> assignableOffers = assignableOfferService.getAllDownloadableAssignableOffers(AssignableOfferDownloadType.RULE);
		
		if ( CollectionUtils.isEmpty(assignableOffers) ) {
			throw new JobExecutionException("There is no registered assignableOffers");
		}
		
		//상품이 아무 것도 없으면 처리할게 없음 
		int allProductCount = catalogService.readCountAllActiveProducts(null, true, false);
		
		// The count bounds the page loop, so zero would mean no pages.
		if ( allProductCount == 0 ) {
			throw new JobExecutionException("There is no registered product to assign offer");
		}
		
		int pageSize = getPageSize();
		
		Long lastId = null;
		
		Map<Long, List<Long>> assignableProductMappings = new HashMap<>();
		
		//product 가 bind 되는 point 는 2곳임
		//1. Product 그 자체 
		//2. Product 가 담겨있는 Category
		int i = 1;
		// With size 10, 25 products run pages 0, 1 and 2.
		for ( int page = 0; page * pageSize < allProductCount; page++ ) {
			// The flag arguments match those given to the count call, so the page bound and the
			// rows read describe the same set of products.
			List<Product> products = catalogService.readAllActiveProducts(null, pageSize, lastId, true, false);
			
			Iterator<Product> productIterator = products.iterator();
			while ( productIterator.hasNext() ) {
				log.debug(i++ + "번째 상품 검사 중");
				Product product = productIterator.next();

				List<Long> assignableOfferIds = new ArrayList<>();
				
				// Fetched once per product and reused for every offer, rather than once per offer.
				List<Category> categories = catalogService.getCategoriesByProduct(product);
				
				int j = 1;
				for ( AssignableOffer assignableOffer : assignableOffers ) {
					//rule xref 컬렉션을 미리 로딩해둠
					assignableOffer.getAssignableOfferRuleXrefs().size();
					
					log.debug(j++ + "번째 AssignableOffer 의 Rule 평가 중");
					boolean result = evaluateRuleExpression(product, categories, assignableOffer);
					if ( result ) {
						assignableOfferIds.add(assignableOffer.getId());
					}
				}

				// Only products with at least one matching offer are stored.
				if ( CollectionUtils.isNotEmpty(assignableOfferIds) ) {
					log.debug("Assignable Offer 가 검출됨");
					assignableProductMappings.put(product.getId(), assignableOfferIds);
				}
				
				//다음 페이지 조회 기준이 되도록 맨 마지막 놈의 id 를 넣어줌
				lastId = product.getId();
			}
		}
		
		// No transaction is opened when nothing matched.
		if ( MapUtils.isNotEmpty(assignableProductMappings) ) {
			//마지막 product mapping 은 transactional 로 처리되도록 함
			TransactionStatus status = TransactionUtils.createTransaction("assignProductMapping", TransactionDefinition.PROPAGATION_REQUIRED, transactionManager);
			try { 
				log.debug("assignProductMapping 저장 중");
				assignableOfferService.createAssignableOfferMappings(assignableProductMappings, AssignableOfferMappingType.PRODUCT);
				// The false flag commits.
				TransactionUtils.finalizeTransaction(status, transactionManager, false);
			} catch ( Exception e ) {
				//tracking 가능하도록 로그 남기고 rollback 함
				ExceptionUtil.printStackTrace(e);
				// The true flag rolls back; the exception is swallowed, so the job still completes
				// normally.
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
	 * Offers without a PRODUCT rule give false here, even when they have a CATEGORY rule. Keys
	 * other than PRODUCT and CATEGORY are skipped. Every evaluated rule must pass, so map order
	 * only changes which failure ends the check first.
	 */
	private boolean evaluateRuleExpression(Product product, List<Category> categories, AssignableOffer assignableOffer) {
		Map<String, AssignableOfferRuleXref> rules = assignableOffer.getAssignableOfferRuleXrefs();
		
		if ( MapUtils.isEmpty(rules) ) {
			return false;
		}
		
		//PRODUCT 에 대해서 rule 평가식이 존재하는 경우에만 PRODUCT / CATEGORY 평가식을 모두 평가함
		if ( rules.containsKey("PRODUCT") ) {
			
			for ( Map.Entry<String, AssignableOfferRuleXref> entry : rules.entrySet() ) {
				String fieldKey = entry.getKey();
				String ruleExpression = entry.getValue().getRule();
				
				if ( StringUtils.equals(fieldKey, "PRODUCT") ) {
					// The rule expression refers to the product through the key "product".
					Map<String, Object> ruleParams = new HashMap<>();
					ruleParams.put("product", product);
					boolean result = MvelHelper.evaluateRule(ruleExpression, ruleParams);
					if ( !result ) {
						return false;
					}
				} else if ( StringUtils.equals(fieldKey, "CATEGORY") ) {
					
					//CATEGORY 키가 있다면 해당 category 들 중에 하나라도 false 가 되어서는 안됨 --> 모든게 true 를 리턴해야함 
					if ( CollectionUtils.isEmpty(categories) ) {
						return false;
					} else {
						// With two categories, a rule that holds for one but fails for the other
						// gives false.
						for ( Category category : categories ) {
							Map<String, Object> ruleParams = new HashMap<>();
							ruleParams.put("category", category);
							boolean result = MvelHelper.evaluateRule(ruleExpression, ruleParams);
							if ( !result ) {
								return false;
							}
						}
					}
				}
			}
			
			// Reached only when each PRODUCT or CATEGORY rule that was present passed.
			return true;
		}
		
		return false;
	}
	
	private int getPageSize() {
		return 10;
	}
}
