/*
 * Drives the question rules through the profession DAO against the server's Store, checking each
 * call's callback code (OK or ERROR), the question status and the wallets. Each login switches the
 * acting user, so every later call runs as whoever logged in last. The first test covers who may
 * answer, accept and like. The second covers what a passed deadline does: a refund with no
 * answers, a vote with answers, and a payout when the vote ends.
 */
package com.pelvano.expertfavor.question;

import static com.pelvano.expertfavor.question.Steps.*;
import static com.pelvano.http.callback.CallBackHandler.ERROR;
import static com.pelvano.http.callback.CallBackHandler.OK;
import static org.junit.Assert.assertEquals;

import com.pelvano.expertfavor.AppRunner;
import com.pelvano.expertfavor.Ui;
import com.pelvano.expertfavor.response.QuestionResponse;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.server.User;

/** The stand-in's question rules: who may answer, accept, like and vote; the deadline and the vote. */
@RunWith(AppRunner.class)
public class QuestionRulesTest {
    @Test
    public void whoMayAnswerAcceptAndLike() {
        // Only expert shares the question's type 2; otherType is an expert of type 5, and
        // stranger, like the asker, has type 0.
        String asker = user("甲", 0), expert = user("乙", 2), otherType = user("丙", 5), stranger = user("丁", 0);
        login(asker);
        // Published straight through the DAO with a 5.0 bounty but never paid, unlike ask, so this
        // question stays unpaid.
        long unpaid = ((QuestionResponse) Ui.call(h -> DAO.publishQuestion("未付", "内容", "", 2L, 5.0, 3, 0, h)).obj).result.professionQuestionId;
        long id = ask("规则问题", 2, 10);
        // The asker's own answer is posted first, so it is answers.get(0) below.
        assertEquals(OK, answer(id, "发布者补充"));
        login(expert);
        assertEquals(ERROR, answer(unpaid, "未支付的不能答"));
        assertEquals(OK, answer(id, "专家解答"));
        long own = q(id).answers.get(0).id, expert1 = q(id).answers.get(1).id;
        // The expert is not the publisher, so accepting is refused.
        assertEquals(ERROR, accept(expert1));
        login(otherType);
        assertEquals(ERROR, answer(id, "外专业"));
        login(stranger);
        assertEquals(ERROR, answer(id, "路人"));
        assertEquals(OK, like(expert1));
        // A second like on the same answer by the same user is refused.
        assertEquals(ERROR, like(expert1));
        login(asker);
        // The asker may not accept their own answer, either before or after accepting someone
        // else's.
        assertEquals(ERROR, accept(own));
        assertEquals(OK, accept(expert1));
        assertEquals(ERROR, accept(own));
        assertEquals(41, status(id));
        assertEquals(ERROR, answer(id, "已解决"));
        // The 10 bounty went to the accepted answer's author; login returns the Store's live User.
        assertEquals(10, login(expert).wallet, 0.001);
    }

    @Test
    public void deadlineExpiresWithRefundOrGoesToTheVote() {
        // The three experts share the questions' type 6; only the stranger is no expert.
        String asker = user("甲", 0), e1 = user("乙", 6), e2 = user("丙", 6), voter = user("丁", 6), stranger = user("戊", 0);
        User me = login(asker);
        long lonely = ask("无人解答", 6, 8), busy = ask("有人解答", 6, 5);
        login(e1);
        answer(busy, "一");
        login(e2);
        answer(busy, "二");
        // Only the deadline moves; the outcome is applied when status reads the question next.
        expire(lonely);
        expire(busy);
        assertEquals(12, status(lonely));
        // ask tops the wallet up by each bounty and then pays it out, so this wallet reaching 8
        // means lonely's 8 bounty came back.
        assertEquals(8, me.wallet, 0.001);
        assertEquals(32, status(busy));
        long first = q(busy).answers.get(0).id, second = q(busy).answers.get(1).id;
        assertEquals(ERROR, answer(busy, "投票中不能答"));
        // During the vote the asker cannot like, nor can a user of another type; an expert of the
        // question's type can.
        assertEquals(ERROR, like(second));
        login(stranger);
        assertEquals(ERROR, like(second));
        login(voter);
        assertEquals(OK, like(second));
        // The voter already liked the second answer, so a like on the first one is refused.
        assertEquals(ERROR, like(first));
        login(asker);
        assertEquals(ERROR, accept(first));
        // Passing the deadline again ends the vote.
        expire(busy);
        assertEquals(41, status(busy));
        // e2's answer held the only vote, so e2 receives busy's 5 bounty.
        assertEquals(5, login(e2).wallet, 0.001);
    }

    static int accept(long answerId) {
        // Returns the callback's what code, OK or ERROR.
        return Ui.call(h -> DAO.useProfessionQuestionAnswer(answerId, h)).what;
    }

    static int like(long answerId) {
        return Ui.call(h -> DAO.doGoodForAnswer(answerId, h)).what;
    }

    static int status(long id) {
        // A fresh server read, which is also when a passed deadline takes effect.
        return ((QuestionResponse) Ui.call(h -> DAO.singleQuestion(id, h)).obj).result.questionStatus;
    }
}
