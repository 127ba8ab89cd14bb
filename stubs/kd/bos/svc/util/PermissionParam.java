/*
 * Stand-in for the platform: the permission parameters of a download. An attachment id carries
 * them encoded (app, entity, attachment entity, pk, permission item); a cached parameter map is
 * kept in the distributed cache under the key that the download endpoint is given.
 */
package kd.bos.svc.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;

public class PermissionParam {

    private PermissionParam() {
    }

    public static String genAttacId(String appId, String entityNum, String attachEntity, long pkId, String permItem) {
        Map<String, Object> param = new LinkedHashMap<>();
        param.put("appId", appId);
        param.put("entityNum", entityNum);
        param.put("attachEntity", attachEntity);
        param.put("pkId", pkId);
        param.put("permItem", permItem);
        String json = JSON.toJSONString(Collections.singletonList(param));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Map<String, Object>> getPermissionParamList(String attachId) {
        String json = new String(Base64.getUrlDecoder().decode(attachId), StandardCharsets.UTF_8);
        return (List) JSON.parseArray(json, Map.class);
    }

    /** Caches the map and returns its key. */
    public static String cachePermissionParam(Map<String, Object> param) {
        String key = UUID.randomUUID().toString();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("", new DistributeCacheHAPolicy(true, true))
                .put(key, JSON.toJSONString(param));
        return key;
    }
}
