/*
 * Checks the rules behind consult orders, the expert list and following by calling the app's DAOs
 * directly and comparing each reply's code, list or wallet with what the rules allow. Each test
 * makes fresh users and switches the logged-in user with Ui.login before each call, so the server
 * judges that call by that party. The Store's records are read and set under Store.LOCK.
 */
package com.pelvano.expertfavor.expert;

import static com.pelvano.expertfavor.expert.Steps.*;
import static com.pelvano.http.callback.CallBackHandler.ERROR;
import static com.pelvano.http.callback.CallBackHandler.OK;
import static org.junit.Assert.*;

import android.os.Message;

import com.pelvano.expertfavor.*;
import com.pelvano.expertfavor.model.ProfessionInfo;
import com.pelvano.expertfavor.response.ProfessionInfoListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import stub.server.Store;

/** The rules under the expert jobs: who may take each step of a consult order, the list filters, following. */
@RunWith(AppRunner.class)
public class ExpertRulesTest {
    @Test
    public void consultStepsGoInOrderAndOnlyByTheirParty() {
        String expert = newExpert("规则专家", 1, 20, 0, 1);
        // newExpert leaves the expert logged in, so this is the expert ordering from himself,
        // which is refused.
        assertEquals(ERROR, code(h -> consults().submitOrder(user(expert).id, "问自己", "", h)));
        String asker = Ui.newUser();
        // 40 covers two orders at the expert's price of 20.
        wallet(asker, 40);
        Ui.login(asker);
        String first = order(expert);
        // An unpaid order cannot be finished yet.
        assertEquals(ERROR, code(h -> consults().finishAdvisoryOrder(first, h)));
        Ui.login(expert);
        assertEquals(ERROR, code(h -> consults().agreeAdvisoryOrder(first, h))); // unpaid: not the expert's yet
        Ui.login(asker);
        pay(first);
        assertEquals(ERROR, code(h -> consults().agreeAdvisoryOrder(first, h))); // the asker may not agree
        Ui.login(expert);
        assertEquals(OK, code(h -> consults().agreeAdvisoryOrder(first, h)));
        assertEquals(ERROR, code(h -> consults().refuseAdvisoryOrder(first, h))); // no longer waiting
        assertEquals(ERROR, code(h -> consults().finishAdvisoryOrder(first, h))); // only the asker finishes
        assertEquals(OK, code(h -> consults().publishReplyContent(first, "答复", "", h)));
        Ui.login(asker);
        assertEquals(ERROR, code(h -> consults().publishEvaluate(first, 1, "", h))); // not resolved yet
        assertEquals(OK, code(h -> consults().finishAdvisoryOrder(first, h)));
        // The expert's 20 arrives only when the asker finishes the order, not when it is paid or
        // answered.
        assertEquals(20, user(expert).wallet, 0);
        assertEquals(ERROR, code(h -> consults().publishAdvisoryContent(first, "再问", "", h)));
        // A score of 0 is refused here, while 3 is taken on the next call.
        assertEquals(ERROR, code(h -> consults().publishEvaluate(first, 0, "", h)));
        assertEquals(OK, code(h -> consults().publishEvaluate(first, 3, "一般", h)));
        assertEquals(ERROR, code(h -> consults().publishEvaluate(first, 1, "", h))); // once
        String second = order(expert);
        pay(second);
        // The second payment of 20 takes the asker from 20 to 0.
        assertEquals(0, user(asker).wallet, 0);
        Ui.login(expert);
        assertEquals(OK, code(h -> consults().refuseAdvisoryOrder(second, h)));
        assertEquals(ERROR, code(h -> consults().agreeAdvisoryOrder(second, h)));
        // Refusing a paid order returns its 20 to the asker, and the expert's wallet stays at the
        // 20 from the first order.
        assertEquals(20, user(asker).wallet, 0);
        assertEquals(20, user(expert).wallet, 0);
    }

    @Test
    public void expertListFiltersByCityTypeAndSexAndSorts() {
        // A city id fresh to this run, so the list holds only the three experts made below.
        long city = 900000 + System.nanoTime() % 90000;
        String[] phones = {newExpert("甲", 1, 10, city, 1), newExpert("乙", 1, 30, city, 0), newExpert("丙", 2, 20, city, 1)};
        // Credit scores for 甲, 乙 and 丙 in that order. Prices are 10, 30 and 20, types 1, 1 and 2,
        // and sexes 1, 0 and 1.
        int[] credit = {90, 60, 80};
        synchronized (Store.LOCK) {
            for (int i = 0; i < 3; i++) {
                user(phones[i]).creditScore = credit[i];
            }
        }
        // With no sort, the list runs from the last-made expert to the first.
        assertEquals("[丙, 乙, 甲]", names(city, null, null, null));
        assertEquals("[乙, 甲]", names(city, null, 1L, null));
        assertEquals("[丙, 甲]", names(city, 1, null, null));
        assertEquals("[乙]", names(city, 0, 1L, null));
        // Sort 4 goes by price upward (10, 20, 30) and sort 3 by price downward. Sort 2 goes by
        // credit upward (60, 80, 90) and sort 1 by credit downward.
        assertEquals("[甲, 丙, 乙]", names(city, null, null, 4));
        assertEquals("[乙, 丙, 甲]", names(city, null, null, 3));
        assertEquals("[乙, 丙, 甲]", names(city, null, null, 2));
        assertEquals("[甲, 丙, 乙]", names(city, null, null, 1));
        // Page 2 is past the three experts, so the reply's what is -1 rather than a list.
        assertEquals(-1, Ui.call(h -> professions().professionPeopleList(2, city, null, null, null, null, null, null, null, h)).what);
    }

    @Test
    public void followOnlyOtherExpertsOnceThenUnfollow() {
        String expert = newExpert("被关注", 3, 10, 0, 1);
        long id = user(expert).id;
        assertEquals(ERROR, code(h -> professions().attentionProfessionPeople(id, h))); // oneself
        String plain = Ui.newUser();
        // A third user logs in, so that plain is only a target and never the caller.
        Ui.login(Ui.newUser());
        assertEquals(ERROR, code(h -> professions().attentionProfessionPeople(user(plain).id, h))); // not an expert
        assertEquals(OK, code(h -> professions().attentionProfessionPeople(id, h)));
        // Following the same expert a second time is refused.
        assertEquals(ERROR, code(h -> professions().attentionProfessionPeople(id, h)));
        Message list = Ui.call(h -> professions().attentionProfessionPeopleList(1, h));
        assertEquals("被关注", ((ProfessionInfoListResponse) list.obj).result.get(0).nick);
        assertEquals(OK, code(h -> professions().cancelAttentionProfessionPeople(id, h)));
        // Cancelling a follow that no longer exists is refused, and the follow list is then empty
        // (-1).
        assertEquals(ERROR, code(h -> professions().cancelAttentionProfessionPeople(id, h)));
        assertEquals(-1, Ui.call(h -> professions().attentionProfessionPeopleList(1, h)).what);
    }

    /**
     * Asks for page 1 filtered by city and by the given sex, type and sort (null leaves one out),
     * and returns the nicks in list order as text, such as "[丙, 乙, 甲]".
     */
    private static String names(long city, Integer sex, Long type, Integer sort) {
        Message m = Ui.call(h -> professions().professionPeopleList(1, city, sex, type, null, null, null, null, sort, h));
        List<String> names = new ArrayList<>();
        for (ProfessionInfo p : ((ProfessionInfoListResponse) m.obj).result) {
            names.add(p.nick);
        }
        return names.toString();
    }
}
