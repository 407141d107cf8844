/*
 * Accumulates seed parameter rows in a single DataStore that callers read back through getSeedVds.
 * Every row must be non-null and must contain the keys biz and bljgid, or AppException is thrown
 * and nothing is added. The candidate variant also requires a DynamicCandidateSet and stores its
 * user and role lists in the row under reserved keys.
 */
package com.solvovex.apps.process.bean;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.List;

public class CMISeedSet {
    private DataStore seedVds = new DataStore();

    public void addSeed(DataObject seedPara) throws AppException {
        if (seedPara == null) {
            throw new AppException("调用CMISeedSet.addSeed出错：参数seedPara不能为空。");
        }
        // Only the presence of each key is checked; the values themselves are not examined here.
        if (!seedPara.containsKey("biz")) {
            throw new AppException("调用CMISeedSet.addSeed出错：参数seedPara中缺少key[biz]。");
        }
        if (!seedPara.containsKey("bljgid")) {
            throw new AppException("调用CMISeedSet.addSeed出错：参数seedPara中缺少key[bljgid]。");
        }
        seedVds.addRow(seedPara);
    }

    public void addSeedWithCandidateSet(DataObject seedPara, DynamicCandidateSet candidate) throws AppException {
        if (seedPara == null) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数seedPara不能为空。");
        }
        if (!seedPara.containsKey("biz")) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数seedPara中缺少key[biz]。");
        }
        if (!seedPara.containsKey("bljgid")) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数seedPara中缺少key[bljgid]。");
        }
        if (candidate == null) {
            throw new AppException("调用CMISeedSet.addSeedWithCandidateSet出错：参数candidate不能为空。");
        }
        // The lists are taken as the candidate set currently holds them. Ids added to the
        // candidate set later are not re-validated here.
        List<String> candidateUserList = candidate.getCandidateUserList();
        List<String> candidateRoleList = candidate.getCandidateRoleList();
        // The two entries are put into seedPara itself before it becomes a row, so the caller's
        // object carries these keys afterward.
        seedPara.put("_process_candidateuserlist", candidateUserList);
        seedPara.put("_process_candidaterolelist", candidateRoleList);
        seedVds.addRow(seedPara);
    }

    public DataStore getSeedVds() {
        return seedVds;
    }
}
