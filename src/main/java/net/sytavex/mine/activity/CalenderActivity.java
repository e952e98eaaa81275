/*
 * Fetches the timetable when initView runs. A POST to the timetable endpoint is parsed into
 * BaseResponse<List<Lesson>>, switched by RxSchedulers.io_main, and consumed by a
 * DefaultSubscriber handed to addDisposableObserver before subscribing. A successful reply goes to
 * showLessons, which formats one line per lesson into a plain list.
 */
package net.sytavex.mine.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.luojilab.component.basiclib.baseUI.BaseActivity;
import com.luojilab.component.basiclib.baseView.TopBar;
import com.luojilab.component.basiclib.baserx.BaseResponse;
import com.luojilab.component.basiclib.baserx.DefaultSubscriber;
import com.luojilab.component.basiclib.baserx.RxSchedulers;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import java.util.ArrayList;
import java.util.List;

import net.sytavex.mine.R;
import net.sytavex.mine.api.MineApiConstant;
import net.sytavex.mine.bean.Lesson;

/**
 * The student's timetable: one line a lesson, by weekday and section, as the server orders them.
 */
public class CalenderActivity extends BaseActivity {
    private ListView lvTimetable;

    @Override
    protected int getLayoutResId() {
        return R.layout.mi_activity_calender;
    }

    @Override
    protected void initView() {
        TopBar topBar = findViewById(R.id.topBar);
        topBar.setCenterText(getSafeString(R.string.mi_timetable));
        lvTimetable = findViewById(R.id.lv_timetable);
        DefaultSubscriber<BaseResponse<List<Lesson>>> subscriber = new DefaultSubscriber<BaseResponse<List<Lesson>>>(this, true) {
            @Override
            protected void onSafeNext(BaseResponse<List<Lesson>> response) {
                // getData must not be null; an empty list shows an empty view.
                showLessons(response.getData());
            }
        };
        addDisposableObserver(subscriber);
        // The anonymous TypeToken keeps the full generic type, so the parser can build the nested
        // list.
        Rx2AndroidNetworking.post(MineApiConstant.TIMETABLE).build()
                .getParseObservable(new TypeToken<BaseResponse<List<Lesson>>>() {
                }).compose(RxSchedulers.<BaseResponse<List<Lesson>>>io_main()).subscribe(subscriber);
    }

    private void showLessons(List<Lesson> lessons) {
        // Indexed by weekday - 1: weekday 1 takes entry 0 and weekday 7 takes entry 6, so the
        // array needs seven entries, and a weekday outside 1 to 7 throws.
        String[] weekdays = getResources().getStringArray(R.array.mi_weekdays);
        List<String> lines = new ArrayList<>();
        for (Lesson lesson : lessons) {
            lines.add(getString(R.string.mi_lesson_line, weekdays[lesson.getWeekday() - 1], lesson.getSection(), lesson.getSubject()));
        }
        // A new adapter replaces whatever was shown before.
        lvTimetable.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }
}
