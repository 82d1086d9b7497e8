package app.livedata;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest implements LifecycleOwner {

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private final MutableLiveData<String> name = new MutableLiveData<>();
    private final MutableLiveData<Integer> count = new MutableLiveData<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Before
    public void resume() {
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    private static <T> List<T> collect(LiveData<T> liveData) {
        List<T> values = new ArrayList<>();
        liveData.observeForever(values::add);
        return values;
    }

    @Test
    public void singleLiveEventDeliversEachValueOnceAndEachCall() {
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> later = new ArrayList<>();

        event.observe(this, first::add);
        event.setValue("shake");
        event.observe(this, later::add);
        event.call();
        event.call();

        assertEquals(Arrays.asList("shake", null, null), first);
        assertEquals(0, later.size());
    }

    @Test
    public void combineRecombinesOnEachSourceChange() {
        List<String> values = collect(LiveDataCombiner.combine(name, count, (n, c) -> n + ":" + c));
        List<String> nonNull = collect(LiveDataCombiner.combineNonNull(name, count, (n, c) -> n + ":" + c));

        name.setValue("a");
        count.setValue(1);
        name.setValue("b");

        assertEquals(Arrays.asList("a:null", "a:1", "b:1"), values);
        assertEquals(Arrays.asList("a:1", "b:1"), nonNull);
    }

    @Test
    public void combineOfFourSourcesRecombinesOnEachChange() {
        MutableLiveData<Integer> third = new MutableLiveData<>(3);
        MutableLiveData<Integer> fourth = new MutableLiveData<>();
        List<String> values = collect(LiveDataUtils.combine(name, count, third, fourth, (n, c, t, f) -> n + c + t + f));

        count.setValue(1);

        assertEquals(Arrays.asList("nullnull3null", "null13null"), values);
    }
}
