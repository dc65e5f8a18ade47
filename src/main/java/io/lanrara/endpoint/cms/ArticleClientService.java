/*
 * Feign client for the cms service, with one call that removes old article view counts and reports
 * success as a Boolean.
 */
package io.lanrara.endpoint.cms;

import io.lanrara.common.web.response.ResponseWrapper;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;

@FeignClient(name = "cms", contextId = "articleClientService")
public interface ArticleClientService {

    /**
     * Deletes the article view counts of past days.
     */
    @DeleteMapping("/articles/views/past")
    ResponseWrapper<Boolean> deletePastArticleView();
}
