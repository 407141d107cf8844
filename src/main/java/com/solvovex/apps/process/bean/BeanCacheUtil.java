/*
 * Keeps a lazily created BeanCache for each of five bean types, and each one is first built on the
 * first get or clear call. A get method looks up the id and, on a miss, builds the bean through
 * that type's createNew factory and adds it. If the factory throws, the exception propagates and
 * nothing is stored. DPBean entries use a composite key made from two ids. Each clear method
 * creates its cache if needed and then empties it, so the next get reloads from the database.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.cache.BeanCache;
import com.solvovex.framework.exception.AppException;

public class BeanCacheUtil {

    /**
     * These names are passed to the BeanCache constructors, one for each bean type.
     */
    private static final String PDABEAN_KEY_STRING = "pdabean";

    private static final String PDBEAN_KEY_STRING = "pdbean";

    private static final String ADBEAN_KEY_STRING = "adbean";

    private static final String DPBEAN_KEY_STRING = "dpbean";

    private static final String TDBEAN_KEY_STRING = "tdbean";

    /**
     * 静态锁对象
     */
    private static final Object writeSignal = new Object();

    /**
     * PDABean缓存对象。
     */
    private static BeanCache<PDABean> pdaBeanCache = null;

    /**
     * PDBean缓存对象。
     */
    private static BeanCache<PDBean> pdBeanCache = null;

    /**
     * ADBean缓存对象。
     */
    private static BeanCache<ADBean> adBeanCache = null;

    /**
     * DPBean缓存对象。
     */
    private static BeanCache<DPBean> dpBeanCache = null;

    /**
     * TDBean缓存对象。
     */
    private static BeanCache<TDBean> tdBeanCache = null;


    /**
     * 用于获取给定pdaid的PDABean，缓存中没有时新建并放入缓存。
     *
     * @param pdaid - 业务编号
     * @return PDABean对象
     * @throws AppException .
     */
    public static PDABean getPDABean(String pdaid) throws AppException {
        if (pdaBeanCache == null) {
            synchronized (writeSignal) {
                pdaBeanCache = new BeanCache<>(PDABEAN_KEY_STRING);
            }
        }
        // A null result means a miss, and the bean is then built and stored under the same key.
        PDABean pdabean = pdaBeanCache.get(pdaid);
        if (pdabean == null) {
            pdabean = PDABean.createNewPDABean(pdaid);
            pdaBeanCache.add(pdaid, pdabean);
        }
        return pdabean;
    }


    /**
     * 删除pdabeanCache的所有缓存
     *
     * @throws AppException .
     */
    public static void clearPDABeanCache() throws AppException {
        if (pdaBeanCache == null) {
            synchronized (writeSignal) {
                pdaBeanCache = new BeanCache<>(PDABEAN_KEY_STRING);
            }
        }
        // Clearing happens under the cache instance's monitor. The get methods do not take this
        // monitor.
        synchronized (pdaBeanCache) {
            pdaBeanCache.clear();
        }
    }

    /**
     * 用于获取给定pdid的PDBean，缓存中没有时新建并放入缓存。
     *
     * @param pdid - 业务编号
     * @return PDBean对象
     * @throws AppException .
     */
    public static PDBean getPDBean(String pdid) throws AppException {
        if (pdBeanCache == null) {
            synchronized (writeSignal) {
                pdBeanCache = new BeanCache<>(PDBEAN_KEY_STRING);
            }
        }
        PDBean pdbean = pdBeanCache.get(pdid);
        if (pdbean == null) {
            pdbean = PDBean.createNewPDBean(pdid);
            pdBeanCache.add(pdid, pdbean);
        }
        return pdbean;
    }


    /**
     * 删除pdbeanCache的所有缓存
     *
     * @throws AppException .
     */
    public static void clearPDBeanCache() throws AppException {
        if (pdBeanCache == null) {
            synchronized (writeSignal) {
                pdBeanCache = new BeanCache<>(PDBEAN_KEY_STRING);
            }
        }
        synchronized (pdBeanCache) {
            pdBeanCache.clear();
        }
    }

    /**
     * 用于获取给定adid的ADBean，缓存中没有时新建并放入缓存。
     *
     * @param adid - 聚集编号
     * @return ADBean对象
     * @throws AppException .
     */
    public static ADBean getADBean(String adid) throws AppException {
        if (adBeanCache == null) {
            synchronized (writeSignal) {
                adBeanCache = new BeanCache<>(ADBEAN_KEY_STRING);
            }
        }
        ADBean adbean = adBeanCache.get(adid);
        if (adbean == null) {
            // This must call createNewADBean and not createADBean, because createADBean calls back
            // into getADBean and would recurse.
            adbean = ADBean.createNewADBean(adid);
            adBeanCache.add(adid, adbean);
        }
        return adbean;
    }

    /**
     * 删除adBeanCache的所有缓存
     *
     * @throws AppException .
     */
    public static void clearADBeanCache() throws AppException {
        if (adBeanCache == null) {
            synchronized (writeSignal) {
                adBeanCache = new BeanCache<>(ADBEAN_KEY_STRING);
            }
        }
        synchronized (adBeanCache) {
            adBeanCache.clear();
        }
    }

    /**
     * 用于获取给定pdid和dptdid的DPBean，缓存中没有时新建并放入缓存。
     *
     * @param pdid   - 业务编号
     * @param dptdid - 岗位台账定义编号，
     * @return DPBean对象
     * @throws AppException .
     */
    public static DPBean getDPBean(String pdid, String dptdid) throws AppException {
        if (dpBeanCache == null) {
            synchronized (writeSignal) {
                dpBeanCache = new BeanCache<>(DPBEAN_KEY_STRING);
            }
        }
        // The key joins both ids with "$", so pdid "P1" with dptdid "D2" is stored under "P1$D2".
        // The same string is rebuilt for add.
        DPBean dpbean = dpBeanCache.get(pdid + "$" + dptdid);
        if (dpbean == null) {
            dpbean = DPBean.createNewDPBean(pdid, dptdid);
            dpBeanCache.add(pdid + "$" + dptdid, dpbean);
        }
        return dpbean;
    }

    /**
     * 删除dpBeanCache的所有缓存
     *
     * @throws AppException .
     */
    public static void clearDPBeanCache() throws AppException {
        if (dpBeanCache == null) {
            synchronized (writeSignal) {
                dpBeanCache = new BeanCache<>(DPBEAN_KEY_STRING);
            }
        }
        synchronized (dpBeanCache) {
            dpBeanCache.clear();
        }
    }


    /**
     * 用于获取给定tpid的TDBean，缓存中没有时新建并放入缓存。
     *
     * @param tpid - 接待点编号
     * @return TDBean对象
     * @throws AppException .
     */
    public static TDBean getTDBean(String tpid) throws AppException {
        if (tdBeanCache == null) {
            synchronized (writeSignal) {
                tdBeanCache = new BeanCache<>(TDBEAN_KEY_STRING);
            }
        }
        TDBean tdbean = tdBeanCache.get(tpid);
        if (tdbean == null) {
            tdbean = TDBean.createNewTDBean(tpid);
            tdBeanCache.add(tpid, tdbean);
        }
        return tdbean;
    }


    /**
     * 删除tdBeanCache的所有缓存
     *
     * @throws AppException .
     */
    public static void clearTDBeanCache() throws AppException {
        if (tdBeanCache == null) {
            synchronized (writeSignal) {
                tdBeanCache = new BeanCache<>(TDBEAN_KEY_STRING);
            }
        }
        synchronized (tdBeanCache) {
            tdBeanCache.clear();
        }
    }

}
