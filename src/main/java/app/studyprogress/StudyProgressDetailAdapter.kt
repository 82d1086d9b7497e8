/*
 * Feeds a list of courses to a RecyclerView with one CourseViewHolder per course. Every binding
 * created here is given the shared view model, and each bind passes the course at that position
 * along with the same model.
 */
package app.studyprogress

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CourseItemBinding
import com.velsazo.mijnstucommapp.controller.screens.studyprogress.detail.StudyProgressDetailViewModel
import com.velsazo.mijnstucommapp.models.studyprogress.Course

class StudyProgressDetailAdapter(private val viewModel: StudyProgressDetailViewModel) :
        RecyclerView.Adapter<CourseViewHolder>() {

    /**
     * The adapter's own copy of the last non-empty list; only setCourses changes it.
     */
    private val courses: ArrayList<Course> = ArrayList()

    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        val course = courses[position]
        holder.bind(course, viewModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CourseItemBinding.inflate(inflater, parent, false)

        binding.viewModel = viewModel

        return CourseViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    fun setCourses(list: List<Course>?) {
        // A null or empty list returns early and leaves the previously shown courses in place.
        if (list.isNullOrEmpty()) return

        courses.clear()
        courses.addAll(list)

        // Redraws every row, since the whole list was replaced.
        notifyDataSetChanged()
    }
}
