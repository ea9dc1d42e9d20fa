/*
 * Turns key codes into results for a business calculator: chained arithmetic with √ and %, a
 * memory register, adding and removing tax, and solving cost, selling price or margin rate from
 * the other two. Each press goes to checkButton. It branches on the key code and on befStat, the
 * previous key, then updates the shared fields, the result view given to the constructor, the
 * history view passed in and the indicator views. Arithmetic is immediate: the operator waiting in
 * oprValue is applied to the running total in stackValue when the next operator, =, % or memory
 * key arrives. Meanwhile paramArray and oprArray collect the operands so createHisStr can rebuild
 * a readable line, which is also added to tempCalcHistory. Arithmetic, parsing and index errors
 * are caught; they reset the working state and show Err, and the next key only restores 0.
 */
package jp.co.syvonia.businesscalc;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.syvonia.bujinesscalc.R;

/**
 * Holds the whole calculator state between presses, so every key must reach checkButton on the
 * same instance and in the order it was pressed.
 */
public class Calc {
    // 表示記号ビューのインデックス
    private final static int VIEW_SQRT = 0;

    private final static int VIEW_MEMORY = VIEW_SQRT + 1;

    private final static int VIEW_COST = VIEW_MEMORY + 1;

    private final static int VIEW_SELLPRICE = VIEW_COST + 1;

    private final static int VIEW_PROFITRATE = VIEW_SELLPRICE + 1;

    private final static int VIEW_PERCENT = VIEW_PROFITRATE + 1;

    private final static int VIEW_TAX = VIEW_PERCENT + 1;

    private final static int VIEW_NONTAX = VIEW_TAX + 1;

    /**
     * Subtracted from a price key code to reach its indicator: BTN_COST 24 − 22 = 2 = VIEW_COST,
     * BTN_SELLPRICE 25 → 3, BTN_PROFITRATE 26 → 4.
     */
    private final static int OFFSET_VIEW = 22;

    /**
     * Subtracted from a price key code to index priceValue: 24 → 0 cost, 25 → 1 selling price, 26
     * → 2 rate. It equals BTN_COST, and the same-key test in checkButton (priceStat − BTN_COST)
     * depends on that.
     */
    private final static int OFFSET_VALUE = 24;

    // 数値定数
    private final static int DIGIT_MAX = 15;

    /**
     * A typed entry stops growing once its BigDecimal would exceed 13 significant digits or 13
     * decimal places; the extra key is silently ignored.
     */
    private final static int MAX_PRECISION = 13;

    /**
     * Decimal places kept by each division with a scale here, all rounded half-even, and the scale
     * handed to MathFunc.sqrt; for example, 1 ÷ 3 is held with twenty 3s after the point.
     */
    private final static int SCALE_DIV = 20;

    // 文字列定数
    private final static String STR_ERR = "Err";

    /**
     * DecimalFormat pattern for entries typed without a point: comma grouping and no trailing
     * zeros, so 1234 shows as 1,234.
     */
    private final static String FORMAT_DEF = "#,##0.###################";

    /**
     * Scientific pattern in DecimalFormat syntax with an exponent of at least two digits; it is
     * only passed on to StrFunc.dispEpart.
     */
    private final static String FORMAT_EPART = "0.###############E00";

    // ボタン
    private final static int BTN_0 = 0;

    private final static int BTN_1 = BTN_0 + 1;

    private final static int BTN_9 = BTN_1 + 8;

    private final static int BTN_DOT = BTN_9 + 1;

    /**
     * The four operators must stay consecutive: viewOprArray is indexed by iButton − BTN_PLUS,
     * giving 0 to 3.
     */
    private final static int BTN_PLUS = BTN_DOT + 1;

    private final static int BTN_MINUS = BTN_PLUS + 1;

    private final static int BTN_MUL = BTN_MINUS + 1;

    private final static int BTN_DIV = BTN_MUL + 1;

    private final static int BTN_EQUAL = BTN_DIV + 1;

    private final static int BTN_PERCENT = BTN_EQUAL + 1;

    private final static int BTN_SQROOT = BTN_PERCENT + 1;

    private final static int BTN_SIGN = BTN_SQROOT + 1;

    private final static int BTN_CLEAR = BTN_SIGN + 1;

    private final static int BTN_BACK = BTN_CLEAR + 1;

    /**
     * MRC counts as number entry in the pending-operation tests, so a recalled memory value can
     * serve as an operand.
     */
    private final static int BTN_MRC = BTN_BACK + 1;

    private final static int BTN_MRMINUS = BTN_MRC + 1;

    private final static int BTN_MRPLUS = BTN_MRMINUS + 1;

    /**
     * Cost, selling price and rate must stay consecutive from 24 for OFFSET_VIEW and OFFSET_VALUE
     * to map them.
     */
    private final static int BTN_COST = BTN_MRPLUS + 1;

    private final static int BTN_SELLPRICE = BTN_COST + 1;

    private final static int BTN_PROFITRATE = BTN_SELLPRICE + 1;

    private final static int BTN_NONTAX = BTN_PROFITRATE + 1;

    private final static int BTN_TAX = BTN_NONTAX + 1;

    /**
     * Parallel to paramArray: entry i is the operator typed after operand i, with BTN_EQUAL
     * closing a finished chain.
     */
    private ArrayList<Integer> oprArray; // 演算子指定配列

    /**
     * Operand texts as they appear in history, including √ and % marks; after = or % it holds one
     * more element than oprArray, the result, which createHisStr appends last.
     */
    private ArrayList<String> paramArray; // 処理パラメータ配列

    /**
     * Finished history lines, one per = or % result and one per solved price calculation.
     */
    private ArrayList<String> tempCalcHistory; // 作業途中計算履歴

    /**
     * Key code of the previous relevant key. 0 stands for both the reset state and BTN_0, which
     * lets the first digit after a reset replace the initial 0. C, ←, √ and ± do not write it
     * themselves.
     */
    private int befStat; // 1つ前の状態(ステータス)

    /**
     * Code of the price key stored first, or −1 right after a price result, which makes the next
     * key wipe the history; the start of checkButton turns −1 back into 0.
     */
    private int priceStat; // 価格(原価、売値、利益率)ステータス

    /**
     * Operator waiting for the next operand; after = or % it matches no arithmetic case, so
     * nothing further is applied.
     */
    private int oprValue; // 演算子

    /**
     * priceValue index (0–2) of the first price stored, −1 when none; reset only by allClear in
     * its idle state.
     */
    private int selectedPriceKey1;// 利益率計算の際の入力価格格納（１回目)

    /**
     * Index of the second price key; once set it stays, so later stores recompute with the same
     * pair.
     */
    private int selectedPriceKey2;// 利益率計算の際の入力価格格納（２回目)

    /**
     * True once a point is typed in the current entry; it blocks a second point and makes
     * checkAddDispString append raw text instead of reformatting.
     */
    private Boolean dotFlag; // 小数点押下フラグ

    /**
     * True while stackValue holds a left operand and an operator waits; false after =, %, memory
     * keys and clears.
     */
    private Boolean isStacked; // 計算値一時保持フラグ

    /**
     * Set by Clear; tells the next operator key to keep stackValue and show it instead of reading
     * the 0 on screen.
     */
    private Boolean isCleared; // 計算値クリアフラグ

    /**
     * Pending √ mark: the root is taken when the next operator or memory key reads the operand,
     * not when √ is pressed.
     */
    private Boolean sqrtFlag; // 平方根スタック表示フラグ

    /**
     * True while the result view shows a rate multiplied by 100; code that reads the display then
     * divides by 100 to get the fraction back.
     */
    private Boolean profitFlag; // 利益率の計算表示フラグ

    /**
     * True right after a tax-included figure is shown; the next TAX press then shows the tax
     * amount.
     */
    private Boolean taxFlag; // 消費税計算済みフラグ

    /**
     * True right after a tax-excluded figure is shown; the next press of that key then shows the
     * tax amount.
     */
    private Boolean nontaxFlag; // 消費税抜き計算済みフラグ

    /**
     * Running total; after each operator key it is read back from the display, so it holds the
     * value as shown.
     */
    private BigDecimal stackValue; // 値一時保持用（四則演算終了ボタン以外）

    /**
     * allClear never touches it, so memory survives C, AC, M± and Err.
     */
    private BigDecimal memoryValue; // メモリ計算値保持

    /**
     * Profit amount from the last price solve, shown when the rate key is pressed a second time.
     */
    private BigDecimal profitValue; // 利益の計算値保持

    /**
     * Base figure captured by the first tax key press; repeated presses use it to show the tax
     * amount or to restore the converted figure.
     */
    private BigDecimal taxStack; // 消費税等計算値表示切り替え用

    /**
     * Cost, selling price and rate, with the rate held as a fraction (20 % = 0.2).
     */
    private BigDecimal[] priceValue = { new BigDecimal(0), new BigDecimal(0),
            new BigDecimal(0) }; // 各価格(原価、売値、利益率）計算値保持

    /**
     * Receives results and entries; history text goes to the disp view passed to each call
     * instead.
     */
    private DispView dispViewRes; // 結果出力用計算コントローラ

    // コンストラクタ
    public Calc(DispView dv) {
        this.dispViewRes = dv; // 結果表示View

        befStat = 0; // 1つ前の状態(ステータス) 初期化
        priceStat = 0; // 価格(原価、売値、利益率)ステータス初期化
        selectedPriceKey1 = -1;// 利益率計算の際の入力価格格納（１回目)初期化
        selectedPriceKey2 = -1;// 利益率計算の際の入力価格格納（２回目)初期化
        dotFlag = false; // 小数点押下フラグ初期化
        stackValue = new BigDecimal(0); // 計算値一時(保存)初期化
        oprValue = 0; // 演算子初期化

        memoryValue = new BigDecimal(0); // メモリ計算値保存初期化
        profitValue = new BigDecimal(0); // 利益の計算値保持
        taxStack = new BigDecimal(0); // 消費税計算スタック
        paramArray = new ArrayList<String>(); // 計算パラメータ保持初期化
        oprArray = new ArrayList<Integer>(); // 演算子保持初期化
        isStacked = false; // 計算値一時保持フラグ初期化
        isCleared = false; // 計算値クリアフラグ
        sqrtFlag = false; // 平方根スタック表示フラグ初期化
        profitFlag = false; // 利益率計算表示フラグ
        taxFlag = false; // 消費税計算済みフラグ
        nontaxFlag = false; // 消費税抜き計算済みフラグ
        tempCalcHistory = new ArrayList<String>(); // 作業途中計算履歴
    }

    // ボタン判定
    public void checkButton(Resources res, int iButton,
            TextView textViewRes, TextView[] viewOprArray,
            TextView[] viewSymbolArray, DispView disp, String dispMode,
            int digitNum, BigDecimal taxRate, String fracProc,
            DecimalFormat odf, DecimalFormat edf) {

        // Each exception type caught below ends in allClear and Err; any other exception reaches
        // the caller.
        try {

            // The history view's text size is set again on every key.
            disp.setTextSize(20);
            // Labels for the rate indicator: the first while it shows the profit amount, the
            // second while it shows the rate.
            String buttonProfitRate = res.getString(R.string.buttonProfitRate);
            String viewProfitRate = res.getString(R.string.viewProfitRate);

            // While Err is shown, any key only restores 0; the key itself is not processed.
            if ((dispViewRes.getDispString().replaceAll(",", "")).equals(STR_ERR)) {
                dispViewRes.setDispString("0");
                dispViewRes.display();
            } else {

                // After = or %, or once a price result is shown (priceStat −1), the next key
                // starts a fresh history: the history view and both history lists are emptied.
                if (befStat == BTN_EQUAL || befStat == BTN_PERCENT
                        || priceStat == -1) {
                    disp.setDispString("");
                    paramArray.clear();
                    oprArray.clear();
                    // Only −1 is reset; a price key code held in priceStat is kept so the price
                    // pairing survives.
                    if (priceStat <= 0) {
                        priceStat = 0;
                    }
                }
                // 消費税表示初期化処理
                if (iButton != BTN_TAX) {
                    // Tax indicators survive only repeated presses of the same tax key; any other
                    // key ends that state, so the next tax press captures a new base.
                    taxFlag = false;
                    viewSymbolArray[VIEW_TAX].setVisibility(View.INVISIBLE);
                }

                if (iButton != BTN_NONTAX) {
                    nontaxFlag = false;
                    viewSymbolArray[VIEW_NONTAX].setVisibility(View.INVISIBLE);
                }

                // 条件に合わない場合初期化
                if (!(iButton == BTN_COST)) {
                    // Likewise, each price indicator survives only a press of its own key.
                    viewSymbolArray[VIEW_COST].setVisibility(View.INVISIBLE);
                }
                if (!(iButton == BTN_SELLPRICE)) {
                    viewSymbolArray[VIEW_SELLPRICE]
                            .setVisibility(View.INVISIBLE);
                }
                if (!(iButton == BTN_PROFITRATE)) {
                    viewSymbolArray[VIEW_PERCENT].setVisibility(View.INVISIBLE);
                    viewSymbolArray[VIEW_PROFITRATE]
                            .setVisibility(View.INVISIBLE);
                }
                // Keys 1 to 9 and the dot end the state set by Clear.
                if ((iButton >= BTN_1 && iButton <= BTN_DOT)) {
                    isCleared = false;
                }
                if (iButton == BTN_CLEAR) { // #######################クリア押下時###########################
                    // With an operation pending, the first C clears only the entry; a second C, or
                    // C with nothing pending, clears everything.
                    if (!isStacked || isCleared) {
                        allClear(viewOprArray, viewSymbolArray, disp); // ClearAll
                    } else {
                        Clear(); // Clear
                    }
                } else if (iButton == BTN_BACK) { // #######################バック押下時###########################
                    int length = (dispViewRes.getDispString()).replaceAll(",",
                            "").length();

                    // Commas are stripped before counting. A single remaining digit, with its minus
                    // sign if any, is handled like C.
                    if (length > (dispViewRes.getDispString().startsWith("-") ? 2 : 1)) { // １桁になるまで一文字ずつ削除

                        // Example: "1,234" becomes "1234", then "123", which is reformatted
                        // through dispEpart.
                        BigDecimal oldDisp = new BigDecimal(dispViewRes
                                .getDispString().replaceAll(",", "").substring(
                                        0, length - 1));

                        dispViewRes.setDispString((StrFunc.dispEpart(oldDisp,
                                DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf)));
                        dispViewRes.display();
                        // 小数点が消えたら小数点押下フラグも戻す
                        if (!dispViewRes.getDispString().contains(".")) {
                            dotFlag = false;
                        }
                    } else {
                        if (!isStacked || isCleared) {
                            allClear(viewOprArray, viewSymbolArray, disp); // ClearAll
                        } else {
                            Clear(); // Clear
                        }
                    }
                } else if (iButton >= BTN_0 && iButton <= BTN_9) { // #######################数値入力押下時###########################
                    // Digit codes equal their values, so the code itself is the text to add.
                    checkAddDispString(String.valueOf(iButton), iButton);

                } else if (iButton == BTN_DOT) { // #######################小数点入力押下時###########################
                    // Ignored when the entry already has a point.
                    if (!dotFlag) {
                        dotFlag = true;
                        // 直前が数字か、←で消された小数点なら "." を付ける
                        if (befStat >= BTN_0 && befStat <= BTN_DOT) {
                            checkAddDispString(".", iButton);
                        } else {
                            // After an operator or a result, a point starts a new entry as 0.
                            checkAddDispString("0.", iButton);
                        }
                    }
                } else if (iButton == BTN_PLUS || iButton == BTN_MINUS
                        || iButton == BTN_MUL || iButton == BTN_DIV
                        || iButton == BTN_EQUAL || iButton == BTN_PERCENT) { // #######################四則演算記号押下時###########################
                    // iButton== BTN_EQUALの場合 四則演算子を=にして表示させる
                    // iButton= BTN_PERCENTの場合 プラスを%=にして表示
                    String hisValue = (sqrtFlag ? "\u221A" : "");
                    // hisValue must be captured here, before the pending operation below overwrites
                    // the display with the running total. Otherwise the history would record the
                    // total instead of the operand just entered.
                    hisValue = hisValue + dispViewRes.getDispString();
                    // A rate shown as a percentage is recorded with its % mark.
                    if (profitFlag) {
                        hisValue =hisValue+viewSymbolArray[VIEW_PERCENT].getText().toString();
                    } 
                    // = and % end the chain, so all operator marks hide; otherwise only the
                    // pressed operator shows.
                    if(iButton==BTN_EQUAL||iButton==BTN_PERCENT) {
                        for (TextView e : viewOprArray) {
                            e.setVisibility(View.INVISIBLE);
                        }//すべてInvisibleにする
                    } else {
                        for (int i = BTN_PLUS; i <= BTN_DIV; i++) {
                            if (i == iButton) {
                                viewOprArray[i - BTN_PLUS].setVisibility(View.VISIBLE);
                            } else {
                                viewOprArray[i - BTN_PLUS].setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    dotFlag = false; // 小数点押下フラグ

                    // The pending operation is applied only when a total is held and the previous
                    // key produced a number (digit, dot or MRC). Pressing an operator twice
                    // therefore never applies it twice; the second press is handled below as an
                    // operator swap.
                    if ((isStacked)
                            && (befStat >= BTN_0 && befStat <= BTN_DOT || befStat == BTN_MRC)) { // ============四則演算計算一時保存===========
                        BigDecimal newValue = new BigDecimal(dispViewRes
                                .getDispString().replaceAll(",", ""));
                        // % turns the operand into a fraction first: 200 × 5 % gives 200 × 0.05 =
                        // 10.
                        if(iButton == BTN_PERCENT) {
                            // Division by 100 always terminates, so divide without a scale cannot
                            // throw here.
                            newValue = newValue.divide(new BigDecimal(100));
                        }
                        // A pending √ applies to the operand just entered, before the operator.
                        if (sqrtFlag) {
                            // 平方根計算の場合
                            newValue = MathFunc.sqrt(newValue, SCALE_DIV);
                            sqrtFlag = false;
                            viewSymbolArray[VIEW_SQRT]
                                    .setVisibility(View.INVISIBLE);
                        }
                        // 四則演算情報の格納
                        switch (oprValue) {
                        case BTN_PLUS:
                            stackValue = stackValue.add(newValue);
                            break;
                        case BTN_MINUS:
                            stackValue = stackValue.subtract(newValue);
                            break;
                        case BTN_MUL:
                            stackValue = stackValue.multiply(newValue);
                            break;
                        // A zero divisor throws ArithmeticException, which ends in Err.
                        case BTN_DIV:
                            stackValue = stackValue.divide(newValue, SCALE_DIV,
                                    BigDecimal.ROUND_HALF_EVEN);
                            break;
                        default:
                            break;
                        }

                        // The total replaces the operand on the result view and is read back into
                        // stackValue further down.
                        dispViewRes.setDispString((StrFunc.dispEpart(
                                stackValue, DIGIT_MAX, FORMAT_EPART, dispMode, odf,
                                edf))); // 表示
                        dispViewRes.display(); // 表示

                    }

                    // A previous operator key means no operand was typed in between. An operator
                    // then replaces the last one (+ then × leaves ×). = closes the chain using the
                    // total as both operand and result (2 + = gives 2=2). % wipes the history.
                    if (befStat >= BTN_PLUS && befStat <= BTN_DIV) {
                        StringBuilder sbNew = new StringBuilder(
                                disp.getDispString());

                        if (iButton >= BTN_PLUS && iButton <= BTN_DIV) {
                            // 四則演算を表す文字に変換をおこなった文字列を連結
                            // 履歴文字列の最後の四則演算記号を文字置き換えの処理
                            char oprStr = viewOprArray[iButton - BTN_PLUS]
                                    .getText().toString().charAt(0);
                            // Only the last character is replaced, so this expects one-character
                            // operator labels like those appended in the branch below.
                            sbNew.setCharAt(sbNew.length() - 1, oprStr);

                            oprArray
                                    .set(oprArray.size() - 1, iButton);
                        } else if (iButton == BTN_EQUAL) {
                            // 　＝を含む発生時
                            oprArray
                                    .set(oprArray.size() - 1, BTN_EQUAL);
                            // 履歴の文字列を再構築
                            paramArray.add(String.valueOf(stackValue));
                            // 履歴文字列を作成
                            sbNew = new StringBuilder(createHisStr(viewOprArray));
                            // 作業用計算履歴に文字列追加
                            tempCalcHistory.add(sbNew.toString());
                        } else {
                            // その他記号発生時
                            sbNew.delete(0, sbNew.length());
                            // 履歴、配列保持

                            paramArray.clear();
                            oprArray.clear();
                        }
                        disp.setDispString((sbNew.toString()));
                        disp.display();
                    } else if (iButton >= BTN_PLUS && iButton <= BTN_DIV) // ===========四則演算記号発生時============
                    {

                        // 入力値と四則演算記号を履歴文字列の最後につける
                        disp.addDispString(hisValue);

                        // The history line grows by operand and operator label, and paramArray and
                        // oprArray get matching entries.
                        disp.addDispString(viewOprArray[iButton - BTN_PLUS]
                                .getText().toString());
                        // 計算値、記号の保存
                        paramArray.add(hisValue);
                        oprArray.add(iButton);
                        disp.display(); // 表示
                    } else if (isStacked && iButton == BTN_EQUAL) // ===========イコール記号発生時============
                    {
                        // First = of a chain: the operand, then = with the formatted total, are
                        // recorded, and createHisStr rebuilds the whole line; with labels + and ×,
                        // 1 + 2 × 3 = gives (1+2)×3=9.
                        disp.addDispString(hisValue);
                        disp.addDispString("="
                                + StrFunc.dispEpart(stackValue, DIGIT_MAX,
                                        FORMAT_EPART, dispMode, odf, edf));
                        // 計算値、記号の保存
                        paramArray.add(hisValue);
                        paramArray.add(StrFunc.dispEpart(stackValue, DIGIT_MAX,
                                FORMAT_EPART, dispMode, odf, edf)); // 計算終了結果
                        oprArray.add(BTN_EQUAL);

                        // 履歴文字列を作成
                        disp.setDispString(createHisStr(viewOprArray));
                        disp.display();

                        // 作業用計算履歴に文字列追加
                        tempCalcHistory.add(disp.getDispString());

                    } else if (isStacked && iButton == BTN_PERCENT) // ===========パーセント記号発生時============
                    {
                    		//記号作成のString
                            disp.addDispString(hisValue);

                            //%記号を追加
                            disp.addDispString(viewSymbolArray[VIEW_PERCENT].getText().toString() +"="
                                    + StrFunc.dispEpart(stackValue, DIGIT_MAX,
                                            FORMAT_EPART, dispMode, odf, edf));
                            // 計算値、記号の保存
                            paramArray.add(hisValue + viewSymbolArray[VIEW_PERCENT].getText().toString());
                            // % closes the chain like =, with its mark after the operand: with
                            // labels × and %, 200 × 5 % gives 200×5%=10.
                            paramArray.add(StrFunc.dispEpart(stackValue, DIGIT_MAX,
                                    FORMAT_EPART, dispMode, odf, edf)); // 計算終了結果
                            oprArray.add(BTN_EQUAL);

                            // 履歴文字列を作成
                            disp.setDispString(createHisStr(viewOprArray));
                            disp.display();
                        // 作業用計算履歴に文字列追加
                        tempCalcHistory.add(disp.getDispString());

                    }

                    if (!isCleared) {
                        // Outside the Clear state the display becomes the new left operand, such
                        // as the total just shown; after Clear, the kept total is shown again
                        // instead of the 0.
                        stackValue = (new BigDecimal(dispViewRes
                                .getDispString().replaceAll(",", "")));
                        if (profitFlag) {
                            // A rate shown as 20 enters the calculation as 0.2.
                            stackValue = stackValue.divide(new BigDecimal(100));
                            profitFlag = false;
                        }
                    } else {
                        dispViewRes.setDispString((StrFunc.dispEpart(
                                stackValue, DIGIT_MAX, FORMAT_EPART, dispMode, odf,
                                edf))); // 表示
                        dispViewRes.display();
                        isCleared = false;
                    }
                    // √ is still set here only when no pending operation used it, for example √ on
                    // the first operand of a chain: 9 √ + takes the root of 9 here.
                    if (sqrtFlag) {
                        // 平方根計算の場合
                        stackValue = MathFunc.sqrt(stackValue, SCALE_DIV);
                        sqrtFlag = false;
                        viewSymbolArray[VIEW_SQRT].setVisibility(View.INVISIBLE);
                        dispViewRes.setDispString((StrFunc.dispEpart(
                                stackValue, DIGIT_MAX, FORMAT_EPART, dispMode, odf,
                                edf))); // 表示
                        dispViewRes.display(); // 表示
                    }
                    // = and % close the chain; other operators leave the total waiting for the
                    // next operand.
                    if(iButton == BTN_EQUAL||iButton == BTN_PERCENT) {
                    	isStacked = false; // 計算値一時保持フラグOFF
                    }else {
                		isStacked = true; // 計算値保持フラグON
                    }
                    oprValue = iButton; // 演算子
                    befStat = iButton; // ステータス
                    // ここまで四則演算記号の処理

                } else if (iButton == BTN_SQROOT) {
                    // #######################平方根押下時###########################
                    // 簡易表示用の印つける処理
                    if (sqrtFlag) {
                        // √ only toggles the mark; a second press cancels it.
                        viewSymbolArray[VIEW_SQRT].setVisibility(View.INVISIBLE);
                        sqrtFlag = false;
                    } else {
                        viewSymbolArray[VIEW_SQRT].setVisibility(View.VISIBLE);
                        sqrtFlag = true;
                    }
                } else if (iButton == BTN_SIGN) {
                    // #######################符号押下時###########################//
                    BigDecimal oldDisp = (new BigDecimal(dispViewRes
                            .getDispString().replaceAll(",", "")))
                            .multiply(new BigDecimal(-1));

                    // ± negates the displayed value and reformats it; no other state changes.
                    dispViewRes.setDispString(StrFunc.dispEpart(oldDisp,
                            DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf));
                    dispViewRes.display();
                } else if (iButton == BTN_MRC || iButton == BTN_MRMINUS
                        || iButton == BTN_MRPLUS) {
                    // #######################メモリ関連処理###########################
                    if (iButton == BTN_MRC) { // *memoryボタン押下時
                        // A second MRC in a row zeroes memory. The indicator's final visibility is
                        // still decided by the zero check below.
                        if (befStat == BTN_MRC) {
                            // MRCを続けて押すとメモリ値が初期化される
                            memoryValue = new BigDecimal(0);

                            viewSymbolArray[VIEW_MEMORY]
                                    .setVisibility(View.VISIBLE);
                        } else {
                            // A single MRC shows memory; with befStat MRC, the next operator then
                            // uses it as an operand.
                            dispViewRes.setDispString((StrFunc.dispEpart(
                                    memoryValue, DIGIT_MAX, FORMAT_EPART, dispMode,
                                    odf, edf))); // 表示
                            dispViewRes.display(); // 表示
                        }
                    } else if (iButton == BTN_MRMINUS || iButton == BTN_MRPLUS) {
                        // M+ and M− first finish a pending operation whose operand was typed with
                        // digits or recalled, so 5 + 3 M+ adds 8 to memory.
                        dotFlag = false; // 小数点押下フラグ
                        // 処理前に条件に合うかチェック
                        if (isStacked
                                && (befStat >= BTN_0 && befStat <= BTN_9 || befStat == BTN_MRC)) { // ============四則演算計算一時保存===========
                            BigDecimal newValue = new BigDecimal(dispViewRes
                                    .getDispString().replaceAll(",", ""));
                            if (sqrtFlag) {
                                // 平方根計算の場合
                                newValue = MathFunc.sqrt(newValue, SCALE_DIV);
                                sqrtFlag = false;
                                viewSymbolArray[VIEW_SQRT]
                                        .setVisibility(View.INVISIBLE);

                            }
                            // 四則演算情報の格納
                            switch (oprValue) {
                            case BTN_PLUS:
                                stackValue = stackValue.add(newValue);
                                break;
                            case BTN_MINUS:
                                stackValue = stackValue.subtract(newValue);
                                break;
                            case BTN_MUL:
                                stackValue = stackValue.multiply(newValue);
                                break;
                            case BTN_DIV:
                                stackValue = stackValue.divide(newValue,
                                        SCALE_DIV, BigDecimal.ROUND_HALF_EVEN);
                                break;
                            default:
                                break;
                            }

                            // iButton is a memory key here, so checkAddDispString replaces the
                            // display with the total instead of appending.
                            checkAddDispString(
                                    (StrFunc.dispEpart(stackValue, DIGIT_MAX,
                                            FORMAT_EPART, dispMode, odf, edf)),
                                    iButton); // 表示

                        }

                        // The value added to memory is read back from the display, so it is the
                        // figure as shown.
                        stackValue = (new BigDecimal(dispViewRes
                                .getDispString().replaceAll(",", "")));

                        if (profitFlag) {
                            stackValue = stackValue.divide(new BigDecimal(100));
                            profitFlag = false;
                        }
                        if (sqrtFlag) {
                            // 平方根計算の場合
                            stackValue = MathFunc.sqrt(stackValue, SCALE_DIV);
                            sqrtFlag = false;

                            viewSymbolArray[VIEW_SQRT]
                                    .setVisibility(View.INVISIBLE);
                            dispViewRes.setDispString((StrFunc.dispEpart(
                                    stackValue, DIGIT_MAX, FORMAT_EPART, dispMode,
                                    odf, edf))); // 表示
                            dispViewRes.display(); // 表示
                        }
                        // Memory changes by the displayed figure only after the √ and percentage
                        // adjustments above.
                        if (iButton == BTN_MRMINUS) { // M-ボタン時
                            memoryValue = memoryValue.subtract(stackValue);
                        } else if (iButton == BTN_MRPLUS) { // M+ボタン時
                            memoryValue = memoryValue.add(stackValue);
                        }
                        // The calculation ends after M+ or M−: everything except memory is reset
                        // and the display returns to 0.
                        isStacked = false;
                        oprValue = iButton; // 設定ボタン
                        allClear(viewOprArray, viewSymbolArray, disp); //ClearAll
                    }

                    // MC/MR利活用表示
                    if (memoryValue.compareTo(new BigDecimal(0)) == 0) { // 数値が0の場合
                        // The M mark follows memoryValue after every memory key, including right
                        // after a second MRC zeroes it.
                        viewSymbolArray[VIEW_MEMORY]
                                .setVisibility(View.INVISIBLE);
                    } else {
                        viewSymbolArray[VIEW_MEMORY]
                                .setVisibility(View.VISIBLE);
                    }
                    // Written after allClear, which resets befStat to 0, so the memory key is
                    // recorded as the previous key.
                    befStat = iButton; // ステータス
                    // ================ここまでメモリ関連の項目========================
                } else if (iButton == BTN_NONTAX || iButton == BTN_TAX) {
                    // #######################消費税押下時###########################//
                    // 税金
                    BigDecimal oldDisp = (new BigDecimal(dispViewRes
                            .getDispString().replaceAll(",", "")));

                    // 利益率計算後だったら除する
                    if (profitFlag) {
                        // Tax keys work on the plain value, so a percentage is turned back into
                        // its fraction first.
                        oldDisp = oldDisp.divide(new BigDecimal(100));
                        profitFlag = false;
                    }

                    // The two tax keys exclude each other: pressing one cancels the other's state
                    // and mark.
                    if (iButton == BTN_TAX) { // *-----------------消費税含む押下時--------------------------------

                        nontaxFlag = false;
                        viewSymbolArray[VIEW_NONTAX].setVisibility(View.INVISIBLE);
                        // Second TAX press: the display holds base × (1 + rate), so subtracting
                        // the stored base shows the tax alone; with taxRate 0.1, 1000 → 1100 →
                        // 100.
                        if (taxFlag
                                && viewSymbolArray[VIEW_TAX].getVisibility() == View.VISIBLE) {

                            // 消費税表示解除
                            dispViewRes
                                    .setDispString(StrFunc.dispEpart(
                                            oldDisp.subtract(taxStack),
                                            DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf));
                            dispViewRes.display();
                            taxFlag = false;
                            viewSymbolArray[VIEW_TAX].setText(res
                                    .getText(R.string.viewTaxAmount));
                        } else {

                            // The base is captured only while the mark is hidden. On a third press
                            // the display holds the tax amount, so the stored 1000 is reused and
                            // 1100 shows again.
                            if(viewSymbolArray[VIEW_TAX].getVisibility() == View.INVISIBLE ) {
                                // スタック値の格納は税金が非表示時のみ行う
                                taxStack = oldDisp;

                            }else {
                                oldDisp = taxStack;
                            }
                            // 税込み値表示
                            dispViewRes.setDispString(StrFunc.dispEpart(
                                    oldDisp.multiply(taxRate
                                            .add(new BigDecimal(1))), DIGIT_MAX,
                                    FORMAT_EPART, dispMode, odf, edf));

                            dispViewRes.display();
                            taxFlag = true;
                            viewSymbolArray[VIEW_TAX].setText(res
                                    .getText(R.string.viewTax));
                            viewSymbolArray[VIEW_TAX].setVisibility(View.VISIBLE);
                        }
                    } else if (iButton == BTN_NONTAX) { // *-----------------消費税抜き押下時--------------------------------
                        taxFlag = false;
                        viewSymbolArray[VIEW_TAX].setVisibility(View.INVISIBLE);
                        // Second tax-excluded press: stored gross minus the displayed net is the
                        // tax; with taxRate 0.1, 1100 → 1000 → 100.
                        if (nontaxFlag
                                && viewSymbolArray[VIEW_NONTAX].getVisibility() == View.VISIBLE) {
                            // 消費税表示解除
                            dispViewRes
                                    .setDispString(StrFunc.dispEpart(
                                            taxStack.subtract(oldDisp),
                                            DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf));

                            dispViewRes.display();
                            nontaxFlag = false;
                            viewSymbolArray[VIEW_NONTAX]
                                    .setText(res
                                            .getText(R.string.viewTaxAmount));

                        } else {
                            // Gross captured on the first press and reused on a third, which shows
                            // 1000 again; the division keeps 20 decimal places.
                            if(viewSymbolArray[VIEW_NONTAX].getVisibility() == View.INVISIBLE){
                                taxStack = oldDisp;
                            }else {
                                oldDisp = taxStack;
                            }
                            // 消費税除き値表示
                            dispViewRes.setDispString(StrFunc.dispEpart(
                                    (oldDisp.divide(
                                            (taxRate.add(new BigDecimal(1))),
                                            SCALE_DIV, BigDecimal.ROUND_HALF_EVEN)),
                                    DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf));
                            dispViewRes.display();

                            nontaxFlag = true;
                            viewSymbolArray[VIEW_NONTAX].setText(res
                                    .getText(R.string.viewNonTax));
                            viewSymbolArray[VIEW_NONTAX]
                                    .setVisibility(View.VISIBLE);
                        }
                    }

                    befStat = iButton; // ステータス

                    // ================ここまで消費税等の項目========================
                } else if (iButton == BTN_COST || iButton == BTN_SELLPRICE
                        || iButton == BTN_PROFITRATE) {
                    // #######################各価格(原価、売値、利益率）算出処理###########################
                    // 計算値
                    BigDecimal oldDisp;

                    // 全クリア後の押下時初回押下なのか確認
                    // 入力欄未入力
                    // 直前が原価、売値、利益率ボタン押下

                    if (((dispViewRes.getDispString()).replaceAll(",", "")
                            .length() == 1
                            && (dispViewRes.getDispString()).replaceAll(",", "")
                                    .equals("0") && !isStacked)
                            || (befStat == BTN_COST || befStat == BTN_SELLPRICE)
                            || befStat == BTN_PROFITRATE) {

                        // 利益率以外の場合は利益率表示フラグを解除
                        if (iButton != BTN_PROFITRATE) {
                            // Another price key shows a plain amount, so the percentage state
                            // ends.
                            profitFlag = false;
                        }

                        // 利益率表示投入
                        displayViewSymbol(viewSymbolArray, iButton
                                - OFFSET_VIEW);

                        // The % mark is turned on for the rate key here, but the profitFlag test
                        // below sets the mark's final state.
                        if (iButton == BTN_PROFITRATE) { // 利益率表示＋”％”マーク
                            viewSymbolArray[VIEW_PERCENT]
                                    .setVisibility(View.VISIBLE);
                        }
                        // Recall mode, entered when the display is an untouched 0 or the previous
                        // key was a price key: the key shows its stored value instead of storing
                        // the display.
                        oldDisp = priceValue[iButton - OFFSET_VALUE];

                        // オレンジボタンから%へ変換(逆に戻す）
                        if (iButton == BTN_PROFITRATE
                                && viewSymbolArray[VIEW_PROFITRATE]
                                        .getVisibility() == View.VISIBLE) {
                            // Repeated rate presses alternate between the rate as a percentage and
                            // the profit amount; cost 800 and price 1000 give 20 and then 200.
                            if (profitFlag) {

                                viewSymbolArray[VIEW_PROFITRATE]
                                        .setText(buttonProfitRate);
                                oldDisp = profitValue;
                                profitFlag = false;
                            } else {
                                viewSymbolArray[VIEW_PROFITRATE]
                                        .setText(viewProfitRate);
                                profitFlag = true;
                            }

                        }

                        // The fraction is shown multiplied by 100 with the % mark: 0.2 → 20.
                        if (profitFlag) {
                            oldDisp = oldDisp.multiply(new BigDecimal(100));
                            viewSymbolArray[VIEW_PERCENT]
                                    .setVisibility(View.VISIBLE);
                        } else {
                            viewSymbolArray[VIEW_PERCENT]
                                    .setVisibility(View.INVISIBLE);
                        }
                        dispViewRes.setDispString(StrFunc.dispEpart(oldDisp,
                                DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf));
                        dispViewRes.display();
                    } else {

                        // 条件外
                        // 押下されたボタンの価格として入力値を保持
                        priceValue[iButton - OFFSET_VALUE] = new BigDecimal(
                                dispViewRes.getDispString().replaceAll(",", ""));

                        // The rate is stored as a fraction, so 20 becomes 0.2. The formulas in
                        // calcProfit and the history line below expect this.
                        if (iButton == BTN_PROFITRATE) // 利益率の場合は100で割る(比較用）
                        {
                            priceValue[iButton - OFFSET_VALUE] = priceValue[iButton
                                    - OFFSET_VALUE].divide(new BigDecimal(100));
                        }

                        // 利益率を求めるための処理
                        // 二項目押下時に利益率結果処理を行う
                        // 原価、売値、利益率それぞれ別のボタンを押したときのみ有効 2回目押下時
                        if ((selectedPriceKey1 < 0 && selectedPriceKey2 < 0)
                                || (selectedPriceKey2 < 0 && (priceStat
                                        - BTN_COST == (iButton - OFFSET_VALUE)))) {
                            // stat2回目処理前
                            if (iButton == BTN_PROFITRATE) // 利益率の場合は利益値を初期化
                            {
                                // A fresh rate entry discards the profit amount from an earlier
                                // solve.
                                profitValue = new BigDecimal(0);
                            }
                            // First price, or the same key again, which overwrites it: remember
                            // the key and wait for a different second one.
                            displayViewSymbol(viewSymbolArray,
                                    iButton - OFFSET_VIEW);
                            selectedPriceKey1 = iButton - OFFSET_VALUE;
                            priceStat = iButton;
                        } else {

                            // The second key is fixed once; later stores reuse the same pair and
                            // recompute.
                            if (selectedPriceKey2 < 0) {
                                selectedPriceKey2 = iButton - OFFSET_VALUE;
                            }

                            // calcProfit solves the third quantity from the two stored ones,
                            // writes it into priceValue and returns it.
                            oldDisp = calcProfit(selectedPriceKey1
                                    + OFFSET_VALUE, selectedPriceKey2
                                    + OFFSET_VALUE,
                                    priceValue[selectedPriceKey1],
                                    priceValue[selectedPriceKey2],
                                    viewProfitRate, viewSymbolArray); // 利益計算対象の原価、売値の利益率計算

                            // −1 makes the next key clear the history and the operator lists at
                            // the start of checkButton.
                            priceStat = -1; // ステータスリセット

                            // 百分率で表示するための状態
                            if (profitFlag) {
                                viewSymbolArray[VIEW_PERCENT]
                                        .setVisibility(View.VISIBLE);

                                // calcProfit sets profitFlag when it solves a rate, which is then
                                // shown multiplied by 100: 0.2 → 20.
                                oldDisp = oldDisp.multiply(new BigDecimal(100));

                            }

                            // 履歴表示変更(原価、売値、利益率)
                            String dispCost1 = StrFunc.dispEpart(priceValue[0],
                                    DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf);
                            String dispCost2 = StrFunc.dispEpart(priceValue[1],
                                    DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf);
                            // After a solve, the history line lists all three values with the rate
                            // multiplied by 100 and a % sign, for example cost 800, price 1000,
                            // rate 20 %, using the resource labels.
                            String dispProfitRate = StrFunc.dispEpart(
                                    priceValue[2].multiply(new BigDecimal(100)),
                                    DIGIT_MAX, FORMAT_EPART, dispMode, odf, edf);
                            // 原価(10.000),売値(20.000),利益率（0.000%）

                            disp.setDispString(res
                                    .getString(R.string.historyCost)
                                    + "("
                                    + dispCost1
                                    + ")"
                                    + ","
                                    + res.getString(R.string.historySellPrice)
                                    + "("
                                    + dispCost2
                                    + ")"
                                    + ","
                                    + res.getString(R.string.historyProfitRate)
                                    + "("
                                    + dispProfitRate
                                    + "%)");
                            disp.display();

                            // 作業用計算履歴に文字列追加
                            tempCalcHistory.add(disp.getDispString());


                            // The result view shows the solved quantity.
                            dispViewRes.setDispString(StrFunc.dispEpart(
                                    oldDisp, DIGIT_MAX, FORMAT_EPART, dispMode,
                                    odf, edf));
                            dispViewRes.display();

                        }
                    }
                    // With a price key as befStat, the next price key recalls rather than stores.
                    befStat = iButton; // ステータス
                }
            }

        } catch (ArithmeticException e) {

            // An arithmetic fault, such as ÷0 or a selling price of 0 in a rate solve, resets the
            // working state and shows Err.
            allClear(viewOprArray, viewSymbolArray, disp); // ClearAll
            dispViewRes.setDispString(STR_ERR); // Errメッセージ表示
            dispViewRes.display();
        } catch (NumberFormatException e) {

            // Display text that BigDecimal cannot parse ends the same way.
            allClear(viewOprArray, viewSymbolArray, disp); // ClearAll
            dispViewRes.setDispString(STR_ERR); // Errメッセージ表示
            dispViewRes.display();
        } catch (ArrayIndexOutOfBoundsException aib) {
            // Index faults also end in Err instead of reaching the caller.
            allClear(viewOprArray, viewSymbolArray, disp); // ClearAll
            dispViewRes.setDispString(STR_ERR); // Errメッセージ表示
            dispViewRes.display();
        } catch (StringIndexOutOfBoundsException sib) {
            allClear(viewOprArray, viewSymbolArray, disp); // ClearAll
            dispViewRes.setDispString(STR_ERR); // Errメッセージ表示
            dispViewRes.display();
        }

    }

    // 表示桁あふれ処理
    private void checkAddDispString(String addDispString, int iButton) {
        // 画面上に表示

        if (!(befStat <= BTN_DOT && iButton <= BTN_DOT && !((dispViewRes
                .getDispString()).replaceAll(",", "").length() == 1
                && befStat == BTN_0 && iButton >= BTN_0 && iButton <= BTN_9))) {

            // Replace branch. It is taken when the previous key was not an entry key, when the
            // caller passes a non-entry key (memory keys pass totals), or when a digit follows a
            // lone 0; befStat 0 also marks the reset state, so 0 then 5 shows 5, not 05.
            if(iButton != BTN_DOT) {
                dotFlag=false;
            }

            // addDispStinngが００の場合は0のみに変換
            String dispStr = addDispString.equals("00") ? "0" : addDispString;



            dispViewRes.setDispString(dispStr);
        } else {
            // Append branch: the text it would produce is parsed first to check the limits, so a
            // 13-digit entry ignores a 14th digit.
            BigDecimal bs = new BigDecimal((dispViewRes.getDispString() + addDispString)
                    .replace(",", ""));
            // 整数、小数点以下の桁数が規定の桁数以上の場合は無視
            if (!(bs.precision() > MAX_PRECISION || bs.scale() > MAX_PRECISION)) {
                // Without a point the whole entry is regrouped, 1234 → 1,234. With a point the raw
                // text is kept, since FORMAT_DEF would drop a trailing point or zeros such as 1.0.
                if (!dotFlag) {
                    dispViewRes.setDispString((new DecimalFormat(FORMAT_DEF)
                            .format(new BigDecimal(dispViewRes.addDispString(
                                    addDispString).replaceAll(",", "")))));

                } else {
                    dispViewRes.setDispString((dispViewRes
                            .addDispString(addDispString))

                    );

                }
            }
        }
        // The key becomes befStat even when the length check ignored it.
        befStat = iButton;
        dispViewRes.display();
    }

    // Clear関連
    private void Clear() {

        // Clears the entry only: stackValue and the pending operator stay.
        dotFlag = false; // 小数点押下フラグ
        profitFlag = false; // 利益率計算フラグ OFF
        isCleared = true; // 計算値クリアフラグON
        // Making the pending operator the previous key means the next digit starts a new entry and
        // the next operator swaps the pending one; 5 + 3 C × keeps 5 with × pending.
        if (oprValue >= BTN_PLUS && oprValue <= BTN_EQUAL
                || oprValue == BTN_PERCENT) {
            befStat = oprValue;
        }
        dispViewRes.setDispString(String.valueOf(0)); // 0をあたえる
        dispViewRes.display();

    }

    // AllClear
    private void allClear(TextView[] viewOprArray, TextView[] viewSymbolArray,
            DispView disp) {
        // 価格変更記録値の初期化
        // 表示が0で計算値未保持の初期状態時のみリセットする
        if (((dispViewRes.getDispString()).replaceAll(",", "").length() == 1
                && (dispViewRes.getDispString()).replaceAll(",", "").equals("0")
                && !isStacked && befStat == 0)) {
            // Stored prices and the chosen pair survive an AC from a busy state; a second AC from
            // the idle state (display 0, nothing pending, befStat 0) wipes them too.
            for (int i = 0; i < priceValue.length; i++) {
                priceValue[i] = new BigDecimal(0);

            }
            selectedPriceKey1 = -1;
            selectedPriceKey2 = -1;
        }
        // memoryValue and priceStat are left as they are.
        dotFlag = false; // 小数点押下フラグ
        profitFlag = false; // 利益率表示フラグ初期化
        sqrtFlag = false; // 平方根スタック表示フラグ初期化

        stackValue = new BigDecimal(0); // 計算値一時(保存)初期化
        isStacked = false; // 計算値一時保持フラグ初期化
        isCleared = false; // 計算値クリアフラグ初期化

        taxFlag = false;// 消費税関連初期化
        nontaxFlag = false;
        oprValue = 0; // 演算子初期化
        befStat = 0; // 1つ前の状態(ステータス) 初期化
        taxStack = new BigDecimal(0);

        disp.setDispString(""); // 記号初期化
        disp.display(); // 履歴表示

        for (TextView e : viewOprArray) {
            e.setVisibility(View.INVISIBLE); // 四則演算記号Invisibleに戻す
        }

        for (TextView e : viewSymbolArray) {
            // The memory mark is left alone; memory keys drive it from memoryValue.
            if (e != viewSymbolArray[VIEW_MEMORY]) {
                e.setVisibility(View.INVISIBLE); // 各表示Invisibleに戻す(Memoryは独自処理)
            }
        }
        paramArray.clear();
        oprArray.clear();

        // The result view ends at 0, the state the idle test above looks for.
        dispViewRes.setDispString(String.valueOf(0));
        dispViewRes.display();

    }

    // --利益率計算処理
    private BigDecimal calcProfit(int i, int j, BigDecimal newDisp1,
            BigDecimal newDisp2, String viewProfitRate,
            TextView[] viewSymbolArray) {

        // i and j are the first and second price key codes, and newDisp1 and newDisp2 their stored
        // values, with the rate as a fraction; an unmatched pair returns 0.
        BigDecimal tempProfitValue = new BigDecimal(0);

        if (i == BTN_COST && j == BTN_SELLPRICE) // ##原価、売値を選択(売値ー原価)/(売値)＝利率
        {
            // Rate = (price − cost) / price at scale 20: cost 800 and price 1000 give 200 / 1000 =
            // 0.2 and a profitValue of 200. A price of 0 throws and ends in Err.
            tempProfitValue = (newDisp2.subtract(newDisp1).divide(
                    newDisp2, SCALE_DIV, BigDecimal.ROUND_HALF_EVEN)); // *利益率を標準化して保持
            profitValue = newDisp2.subtract(newDisp1);
            displayViewSymbol(viewSymbolArray, VIEW_PROFITRATE);

            priceValue[2] = tempProfitValue; // *ボタン利益率の計算結果を保持

            viewSymbolArray[VIEW_PROFITRATE]
                    .setText(viewProfitRate); // ビュー表示を変える

            profitFlag = true;

        }

        else if (i == BTN_SELLPRICE && j == BTN_COST) // ##売値、原価を選択＝儲け(利益率)
        {
            // Same formula with the arguments given in the other order.
            tempProfitValue = (newDisp1.subtract(newDisp2))
                    .divide(newDisp1, SCALE_DIV, BigDecimal.ROUND_HALF_EVEN);
            profitValue = newDisp1.subtract(newDisp2);
            displayViewSymbol(viewSymbolArray, VIEW_PROFITRATE);

            priceValue[2] = tempProfitValue; // *ボタン利益率の計算結果を保持

            viewSymbolArray[VIEW_PROFITRATE]
                    .setText(viewProfitRate); // ビュー表示を変える

            profitFlag = true;
        }
        else if (i == BTN_COST && j == BTN_PROFITRATE) // ##原価、利益率を選択＝売値
        {
            // Price = cost / (1 − rate): 800 / 0.8 = 1000, profit 200. A rate of 100 % divides by
            // zero and ends in Err.
            tempProfitValue = (newDisp1.divide((new BigDecimal(1))
                    .subtract(newDisp2), SCALE_DIV,
                    BigDecimal.ROUND_HALF_EVEN));
            profitValue = tempProfitValue.subtract(newDisp1);
            displayViewSymbol(viewSymbolArray, VIEW_SELLPRICE);

            priceValue[1] = tempProfitValue; // *ボタン売値の計算結果を保持

        } else if (i == BTN_PROFITRATE && j == BTN_COST) // ##原価、利益率を選択＝売値
        {
            // Same as above with the arguments swapped.
            tempProfitValue = (newDisp2.divide((new BigDecimal(1))
                    .subtract(newDisp1), SCALE_DIV,
                    BigDecimal.ROUND_HALF_EVEN));
            profitValue = tempProfitValue.subtract(newDisp2);

            displayViewSymbol(viewSymbolArray, VIEW_SELLPRICE);
            priceValue[1] = tempProfitValue; // *ボタン売値の計算結果を保持

        }

        else if (i == BTN_SELLPRICE && j == BTN_PROFITRATE) // ##売値、利益率を選択＝原価
        {
            // Cost = price × (1 − rate): 1000 × 0.8 = 800, profit 200; as a multiplication it
            // needs no rounding.
            tempProfitValue = (newDisp1.multiply((new BigDecimal(1))
                    .subtract(newDisp2)));
            profitValue = newDisp1.subtract(tempProfitValue);
            displayViewSymbol(viewSymbolArray, VIEW_COST);
            priceValue[0] = tempProfitValue; // *ボタン原価の計算結果を保持
        } else if (i == BTN_PROFITRATE && j == BTN_SELLPRICE) // ##売値、利益率を選択＝原価
        {
            // Same as above with the arguments swapped.
            tempProfitValue = (newDisp2.multiply((new BigDecimal(1))
                    .subtract(newDisp1)));
            profitValue = newDisp2.subtract(tempProfitValue);
            displayViewSymbol(viewSymbolArray, VIEW_COST);
            priceValue[0] = tempProfitValue; // *ボタン原価の計算結果を保持
        }
        // The caller shows this value, multiplying it by 100 when profitFlag is set.
        return tempProfitValue;

    }

    // -- 規定の計算履歴文字列作成
    private String createHisStr(TextView[] viewOprArray) {
        // Expects paramArray to hold one more element than oprArray, the last one being the
        // result.
        String waStr = "";

        for (int i = 0; i < oprArray.size(); i++) {

            // 今回が乗算、除算で前回が加算、減算の場合は括弧つける
            if (i > 0 && (oprArray.get(i) == BTN_MUL || oprArray.get(i) == BTN_DIV)) { // 乗算除算
                // Keys are applied left to right, so a × or ÷ after + or − gets a bracket around
                // everything before it, as in (1+2)×3. The closing bracket is written into
                // paramArray itself, so this call changes that list.
                if (oprArray.get(i-1) == BTN_PLUS || oprArray.get(i-1) == BTN_MINUS) { // 加算減算
                    waStr = "(" + waStr;
                    paramArray.set(i, paramArray.get(i) + ")");
                }
            } // 括弧処理終

            // パラメータ、論理演算子の連結処理
            if (oprArray.get(i) == BTN_EQUAL) // "=" 発生時はイコールを連結
            {
                // An = entry is written as = instead of an operator label.
                waStr += paramArray.get(i) + "=";
            } else {
                // The operator label is taken from its view, as shown on screen.
                waStr += paramArray.get(i)
                        + viewOprArray[oprArray.get(i) - BTN_PLUS]
                                .getText().toString();
            }
        }
        // 最後につける文字列
        waStr += paramArray.get(paramArray.size() - 1);

        return waStr;
    }

    /**
     * Shows one indicator and hides all others except the memory mark, which is matched by
     * reference.
     */
    private void displayViewSymbol(TextView[] viewSymbolArray, int viewIndex) {
        // 各表示Invisibleなるかの判定
        for (TextView e : viewSymbolArray) {
            if (e == viewSymbolArray[viewIndex]) {
                e.setVisibility(View.VISIBLE);
            } else {
                if (e != viewSymbolArray[VIEW_MEMORY]) {
                    e.setVisibility(View.INVISIBLE); // Invisibleにする(Memoryは独自処理)
                }
            }
        }
    }

    // 一時的な計算履歴の出力
    public ArrayList<String> getTempCalcHistory() {
        // Returns the live list, not a copy, so clearTempCalcHistory also empties a list a caller
        // holds.
        return tempCalcHistory;
    }

    public void setTempCalcHistory(ArrayList<String> tempCalcHistory) {
        // Later history lines go into the given list, which is also the list clearTempCalcHistory
        // empties.
        this.tempCalcHistory = tempCalcHistory;
    }

    public void clearTempCalcHistory() {
        // Empties the current list in place; any reference obtained from the getter sees it empty.
        this.tempCalcHistory.clear();
    }
}
