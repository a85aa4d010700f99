/*
 * Keeps one process-wide map, created on first use, so objects can be passed between screens by
 * any key.
 */
package com.brilarix.ecapphelper;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:缓存存储
 */
public class Session {
    private Map<Object, Object> sessionContainer = new HashMap<Object,Object>();
    
    /**
     * Every caller shares the same instance and map until clear is called.
     */
    public static Session getSession() {
        if (session == null) {
            session = new Session();
        }
        return session;
    }
    
    private static Session session;
    
    public void put(Object key,Object obj){
        sessionContainer.put(key, obj);
    }
    
    public Object get(Object key){
        return sessionContainer.get(key);
    }
    
    public boolean has(Object key){
    	return sessionContainer.containsKey(key);
    }
    
    public void remove(Object key){
        sessionContainer.remove(key);
    }
    
    public void clear(){
        sessionContainer.clear();
    }
}
