/*
 * Hands out one shared object for each DAO interface in the package, so callers reach any DAO as
 * CollectionHelper.getInstance().getXxxDao(). Nothing is built up front: the helper itself and
 * each DAO implementation are created the first time they are asked for. After that, every later
 * call returns that same object. Because of this, any state an implementation keeps is shared by
 * all callers for as long as the helper lives. No call order is needed between the getters.
 */
package com.pelvano.expertfavor.dao;

import com.pelvano.expertfavor.dao.impl.AdvisoryOrderDaoImpl;
import com.pelvano.expertfavor.dao.impl.ContactDaoImpl;
import com.pelvano.expertfavor.dao.impl.FeedBackDaoImpl;
import com.pelvano.expertfavor.dao.impl.JobResumeDaoImpl;
import com.pelvano.expertfavor.dao.impl.LoginDaoImpl;
import com.pelvano.expertfavor.dao.impl.ManagerDaoImpl;
import com.pelvano.expertfavor.dao.impl.MemberDaoImpl;
import com.pelvano.expertfavor.dao.impl.ProfessionDaoImpl;
import com.pelvano.expertfavor.dao.impl.ProfessionPeopleDaoImpl;
import com.pelvano.expertfavor.dao.impl.SystemMsgDaoImpl;
import com.pelvano.expertfavor.dao.impl.TranDaoImpl;
import com.pelvano.expertfavor.dao.impl.YmUploadDaoImpl;

public class CollectionHelper {

    /**
     * Stays null until getInstance first runs; from then on it holds the one helper that
     * getInstance returns.
     */
    private static CollectionHelper instance;

    /**
     * This field and the eleven that follow each start null and are filled by their own getter on
     * first use, never from outside.
     */
    private TranDao tranDao;

    private LoginDao loginDao;

    private YmUploadDao ymUploadDao;

    private ManagerDao managerDao;

    private MemberDao memberDao;

    private ContactDao contactDao;

    private FeedBackDao feedBackDao;

    private SystemMsgDao systemMsgDao;

    private ProfessionDao professionDao;

    private ProfessionPeopleDao professionPeopleDao;

    private JobResumeDao jobResumeDao;

    private AdvisoryOrderDao advisoryOrderDao;

    /**
     * The first call builds the helper and stores it; every later call skips the null check's
     * branch and returns the stored object.
     */
    public static CollectionHelper getInstance() {
        if (instance == null) {
            instance = new CollectionHelper();
        }
        return instance;
    }

    /**
     * This getter shows the pattern every getter below repeats: check the field for null, create
     * the matching Impl class if it is empty, then return the field.
     */
    public LoginDao getLoginDao(){
        if(loginDao == null){
            loginDao = new LoginDaoImpl();
        }
        return loginDao;
    }

    public YmUploadDao getYmUploadDao(){
        if(ymUploadDao == null){
            ymUploadDao = new YmUploadDaoImpl();
        }
        return ymUploadDao;
    }

    public ManagerDao getManagerDao(){
        if(managerDao == null){
            managerDao = new ManagerDaoImpl();
        }
        return managerDao;
    }

    public MemberDao getMemberDao(){
        if(memberDao == null){
            memberDao = new MemberDaoImpl();
        }
        return memberDao;
    }

    public ContactDao getContactDao(){
        if(contactDao == null){
            contactDao = new ContactDaoImpl();
        }
        return contactDao;
    }

    public FeedBackDao getFeedBackDao(){
        if(feedBackDao == null){
            feedBackDao = new FeedBackDaoImpl();
        }
        return feedBackDao;
    }

    public SystemMsgDao getSystemMsgDao(){
        if(systemMsgDao == null){
            systemMsgDao = new SystemMsgDaoImpl();
        }
        return systemMsgDao;
    }

    public TranDao getTranDao(){
        if(tranDao == null){
            tranDao = new TranDaoImpl();
        }
        return tranDao;
    }

    public ProfessionDao getProfessionDao(){
        if(professionDao == null){
            professionDao = new ProfessionDaoImpl();
        }
        return professionDao;
    }

    public ProfessionPeopleDao getProfessionPeopleDao(){
        if(professionPeopleDao == null){
            professionPeopleDao = new ProfessionPeopleDaoImpl();
        }
        return professionPeopleDao;
    }


    public JobResumeDao getJobResumeDao(){
        if(jobResumeDao == null){
            jobResumeDao = new JobResumeDaoImpl();
        }
        return jobResumeDao;
    }

    /**
     * The advisory order DAO is the last lazily created member, built the same way as the rest.
     */
    public AdvisoryOrderDao getAdvisoryOrderDao(){
        if(advisoryOrderDao == null){
            advisoryOrderDao = new AdvisoryOrderDaoImpl();
        }
        return advisoryOrderDao;
    }
}
