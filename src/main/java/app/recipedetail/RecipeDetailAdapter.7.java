package app.recipedetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import air.fryer.oven.recipes.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chickenfree.MainFragments.GridFragment;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import m0.i_2;
import m0.r_2;
import org.json.JSONObject;

import q9.e_2;

/**
 * Binds one recipe's detail screen. Nested adapters and tasks read the recipe, context,
 * navController and fragmentManager fields of this outer instance.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	final Recipe recipe;
	final ArrayList<String> displayItems;
	DisplayImageOptions displayOptions;
	boolean expanded;
	private int lastPosition = 0;
	int commentsPosition;
	private ImageLoader imageLoader;
	/**
	 * Used to strip every apostrophe from ingredient text before it is written back to the
	 * shopping list.
	 */
	private static final Pattern apostrophePattern = Pattern.compile("'",Pattern.LITERAL);
	Context context;
	Activity activity;
	boolean exploreLoaded;
	public boolean converted = false;
	int lastPosition2;
	ArrayList<Collection> collections = new  ArrayList<>();
	ArrayList<String> collectionNames = new ArrayList<>();
	ArrayList<Boolean> checkedIngredients;
	private final CommentsDataSource commentsDataSource;
	Boolean inShoppingList;
	i_2 navController;
	private final BaseValues baseValues;
	private final FragmentManager fragmentManager;
	DB_Sqlite_Operations dbOperations;
	public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private final ArrayList<Category> categories;
		class RelatedCategoryHolder extends RecyclerView.ViewHolder {
			final TextView countLabel;
			final CardView favouriteLayout;
			final ImageView image;
			public RelatedCategoryHolder(View itemView) {
				super(itemView);
				countLabel= (TextView) itemView.findViewById(R.id.recipe_count_label);
				image = (ImageView) itemView.findViewById(R.id.recipe_img);
				favouriteLayout = (CardView) itemView.findViewById(R.id.favourite_button_layout);
			}
		}
		public CategoriesAdapter(ArrayList<Category> categories)
		{
			this.categories = categories;
		}
		@Override
		public int getItemCount() {
			// A null category list counts as zero items instead of crashing the RecyclerView.
			int size = 0;
			try {
				size = categories.size();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return size;
		}

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, so a holder is only reused for the same position
			// and never shows another category's image or click target.
			return position;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			try {
				RelatedCategoryHolder relatedCatgoryHolder = (RelatedCategoryHolder) holder;
				relatedCatgoryHolder.favouriteLayout.setVisibility(View.VISIBLE);

				// Display image
				try {
					// A null or empty image URL hides the image rather than passing a blank URI to
					// the image loader.
					if (categories.get(position).getImgUrl() == null || categories.get(position).getImgUrl().isEmpty())
						relatedCatgoryHolder.image.setVisibility(View.GONE);
					else
						imageLoader.displayImage(categories.get(position).getImgUrl(), relatedCatgoryHolder.image);
				} catch (Exception e) {
					e.printStackTrace();
				}

				//Display category name
				try {
					relatedCatgoryHolder.countLabel.setText(categories.get(position).getName());
				} catch (Exception e) {
					e.printStackTrace();
				}

				relatedCatgoryHolder.favouriteLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							{
								// Categories whose dbname points at the recipe site go through
								// MainActivity. All others open the grid screen. A null dbname
								// throws here, lands in the outer catch, and the click does
								// nothing.
								if(categories.get(position).getDbname().contains("recipesite.example")) {
									((MainActivity) context).G0(categories.get(position).getDbname(), categories.get(position).getName(), false,navController);
								}
								else {
									// The newTransition flag picks between the navigation
									// controller and a manual fragment transaction. Both paths
									// pass the same "category" and "type" arguments.
									if (BaseValues.newTransition) {
										Bundle updateRecipeBundle = new Bundle();
										Category _category = categories.get(position);
										Log.d("itemcat", "mcategory: " + _category.getDbname());
										Log.d("itemcat", "mcategory: " + _category.getName());
										updateRecipeBundle.putSerializable("category", (Category)_category);
										updateRecipeBundle.putString("type", "category");
										navController.J(R.id.gridFragmentDestination, updateRecipeBundle,
												new r_2.a_2().b(android.R.anim.fade_in)
														.c(android.R.anim.fade_out).a());
									} else {
										FragmentTransaction fragmentTransaction = fragmentManager.p();
										Fragment fragment = new GridFragment();
										// The slide animation is optional. If it fails, the error
										// is logged and the transaction still goes ahead.
										try {
											fragmentTransaction.t(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
										} catch (Exception e) {
											e.printStackTrace();
										}
										Bundle bundle = new Bundle();
										Category category = categories.get(position);
										bundle.putSerializable("category", (Category)category);
										bundle.putString("type", "category");
										fragment.setArguments(bundle);
										fragmentTransaction.r(R.id.frame_container, fragment);
										// The back stack entry is named after the category.
										fragmentTransaction.h(category.getName());
										// An analytics failure is caught so it cannot stop the
										// commit below.
										try {
											BaseValues.logAnalytics("Recipe interactions", "Related category loaded", "Language- " + BaseValues.selected_language + " country- "+BaseValues.simcountry, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										fragmentTransaction.i();
										Log.e("fragmenttransaction", "fragmenttransaction");
									}
								}
							}

						} catch (Exception e) {
							try{
								e.printStackTrace();
							}catch(Exception e1) {
								e1.printStackTrace();
							}
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RelatedCategoryHolder categoryHolder = null;
			try{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_grid_card_explore, parent, false);
				categoryHolder = new RelatedCategoryHolder(view);

			}catch(Exception e) {
				e.printStackTrace();
			}
			return categoryHolder;
		}
	}
	public class EquipmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		ArrayList<String> equipment;

		class EquipmentHolder extends RecyclerView.ViewHolder {
			final TextView equipmentText;

			public EquipmentHolder(View itemView) {
				super(itemView);
				equipmentText = (TextView) itemView.findViewById(R.id.cocktailEquipText);
			}
		}

		public EquipmentAdapter(ArrayList<String> equipment) {
			// The equipment list must be non-null, because its size is read here and again in
			// getItemCount.
			Log.d("equipments", equipment.size() + " is total  size");
			this.equipment = equipment;
		}

		@Override
		public int getItemCount() {
			int size = equipment.size();
			return size;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
			EquipmentHolder equipHolder = (EquipmentHolder) holder;
			equipHolder.equipmentText.setText(equipment.get(position));
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			EquipmentHolder equipHolder = null;
			try{
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cocktail_equip_content, parent, false);
				equipHolder = new EquipmentHolder(view);

			}catch(Exception e) {
				e.printStackTrace();
			}
			return equipHolder;
		}
	}
	public static class CategoryHeaderHolder extends RecyclerView.ViewHolder {
		public TextView heading;
		public RelativeLayout categoryLayout;
		public RecyclerView categoryList;
		public CategoryHeaderHolder(View v) {
			super(v);
			heading = (TextView) v.findViewById(R.id.catHeading);
			categoryLayout = (RelativeLayout) v.findViewById(R.id.catRelLayout);
			RelativeLayout cat_rel2 = (RelativeLayout) v.findViewById(R.id.cat_rel2);
			LinearLayout cat_rel1 = (LinearLayout) v.findViewById(R.id.lin_cards_container);
			CardView card_more = (CardView) v.findViewById(R.id.moreCardView);
			categoryList = (RecyclerView) v.findViewById(R.id.catlist_recycleView);
		}
	}
	/**
	 * The action string selects the outcome. "save1" embeds the cached recipe image in the PDF,
	 * "print" prints it, and "save" offers to open the file. "save1" only writes the file.
	 */
	public class PdfExportTask extends AsyncTask<Void,Void,Void>
	{
		PdfDocument pdfDocument;
		String action;
		boolean saved = false;
		public PdfExportTask(String action)
		{
			this.action = action;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... voids) {
			try{
				Bitmap bitmap=null;
				if(action.equals("save1"))
				{

					try{
						// Only the first bitmap already in the memory cache is used. If nothing is
						// cached, get(0) throws, and the PDF is built without an image.
						bitmap = MemoryCacheUtils.findCachedBitmapsForImageUri(recipe.getImgUrl(), ImageLoader.getInstance().getMemoryCache()).get(0);
					}catch(Exception e){e.printStackTrace();}
				}
				// The PDF includes a public link built from the recipe's short code.
				pdfDocument = buildRecipePdf(recipe.getRecipeName(),recipe.getDuration(),recipe.getServings(),("http://recipesite.example/recipe/"+recipe.getShortCode()),bitmap,recipe.getIngredientsArrayList(),recipe.getDirectionsArrayList(),context);
				if(pdfDocument!=null)saved = saveRecipePdf(recipe.getRecipeName(),pdfDocument);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try {
				// Without braces, both branches depend on saved, so nothing happens when the PDF
				// could not be written.
				if (saved)
					if (action.equals("print"))
						printRecipePdf(context, recipe.getRecipeName());
					else if (action.equals("save"))
						showOpenFileDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Rescales the ingredient quantities for a new serving count through the server. The local
	 * database and the shopping list are then updated to match.
	 */
	public class ServingsUpdateTask extends AsyncTask<Void,Void,Void>
	{
		boolean updated = false;
		int _servings;
		public ServingsUpdateTask(int servings)
		{
			_servings = servings;
		}

		@Override
		protected void onPreExecute() {
			try{
				Context context;
				context = RecipeDetailAdapter.this.context;
				((MainActivity) context).X0(context.getString(R.string.calculating), false, null, "", "");

			}catch(Exception e){e.printStackTrace();}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try
			{
				// The request adds the target servings, the recipe code and the shared URL
				// parameters to the base address.
				String url_ = new String(Base64.decode("aHR0cDovLzUyLjkxLjI0My4xOTQvUklBL2ZyYW1lcy9yZWNpcGUtc2NhbGVyLnBocD9hamF4JnNjYWxlT25seQ=="
						, 0))+"&adjust="+_servings+"&code="+recipe.getShortCode()+baseValues.append_UrlParameters();
				// updated changes only inside onSuccess, so any failure or parse error leaves it
				// false.
				baseValues.get_syncObj().get(url_, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, e_2[] headers, byte[] responseBody) {
						try {
							String result = new String(responseBody);
							JSONObject jsonresult = new JSONObject(result);
							// The recipe reports whether it accepted the new ingredient text for
							// this serving count.
							updated = recipe.setNewIngredientsServing(jsonresult.getString("ingredients"), _servings);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, e_2[] headers, byte[] responseBody, Throwable error) {

					}
				});
			}
			catch(Exception e){e.printStackTrace();}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			try{

				String msg = context.getString(R.string.serves_changed);
				try{

					if(updated)
					{

						// Membership is read before any rewrite, because the list entries are
						// keyed by recipe name.
						commentsDataSource.open();
						inShoppingList = commentsDataSource.checkRecipeInShoppingList(recipe.getRecipeName());
						commentsDataSource.close();
						//update ingredients in database

						try{
							// The scaled ingredients are saved under the short code so the new
							// quantities persist after reopening.
							baseValues.db_sqlite_operations.openWritable();
							baseValues.db_sqlite_operations.updateIngredientsServings(recipe.getIngredients(), recipe.getServings(), recipe.getShortCode());
							baseValues.db_sqlite_operations.close();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						if(inShoppingList)
						{

							try
							{
								msg+=" , "+context.getString(R.string.shoplist_updated);
								commentsDataSource.open();
								try {
									//clear the recipe's old shopping list entries
									commentsDataSource.deleteAllComments(recipe.getRecipeName());

								} catch (Exception e) {
									e.printStackTrace();
								}
								//add checked ingredients again
								int counter = 0;
								for (String ingretext: recipe.getIngredientsArrayList())
								{
									if(checkedIngredients.get(counter))
									{
										commentsDataSource.createComment(apostrophePattern.matcher(ingretext)
												.replaceAll(""), recipe.getRecipeName(), recipe.getShortCode());
									}
									counter++;
								}
								commentsDataSource.close();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// Redraws the rows so the scaled quantities appear.
							try{ notifyDataSetChanged();}catch (Exception e) {e.printStackTrace(); }

						}
						Context _context;
						_context = context;
						((MainActivity) _context).X0(msg, false, null, "", "");
					}
					else
					{
						// This text is not a string resource, so it is not localized.
						msg="Sorry, Failed to update servings";
						Context _context;
						_context = context;
						((MainActivity) _context).X0(msg, false, null, "", "");

					}


				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Runs on both outcomes so the list always reflects the recipe's current state.
				notifyDataSetChanged();

			}catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * getCount returns the itemCount argument, not choices.size(). A smaller count hides trailing
	 * choices. A larger count yields rows whose text fails to load and stays empty.
	 */
	public class ConverterListAdapter extends ArrayAdapter<String> {
		ArrayList<String> choices;
		Dialog dialog;
		final int itemCount;
		public ConverterListAdapter(Context context, int resource, ArrayList<String> choices, int itemCount, Dialog dialog) {
			super(context, resource,choices);
			this.itemCount = itemCount;
			this.choices = choices;
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			return this.itemCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int item=position;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
			// convertView is never reused, so every call inflates a new row.
			View row = new View(context);
			row = inflater.inflate(R.layout.converter_text_layout, null);
			try{
				final String ingredient = choices.get(item);
				TextView ingredientText = row.findViewById(R.id.ingretextPOP);
				try{row.findViewById(R.id.imagePlus).setVisibility(View.INVISIBLE);}catch(Exception e){
					e.printStackTrace();
				}
				ingredientText.setText(ingredient);
				// Even rows get a light grey background for striping. Odd rows keep the layout's
				// default.
				if(position%2==0)row.setBackgroundColor(Color.parseColor("#f7f7f7"));

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try{
							// The picker dialog is cancelled before navigating, so it does not
							// stay over the converter screen.
							dialog.cancel();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						try {
							if(BaseValues.newTransition)
							{
								Bundle updateRecipeBundle = new Bundle();
								String url="";
								String base64 = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU="
										, 0));
								// The ingredient is URL-encoded so spaces and '&' cannot break the
								// query. For example, "1 cup milk" becomes "1+cup+milk".
								url = base64+"&ing="+ URLEncoder.encode(ingredient, "UTF-8")+"&code="+recipe.getShortCode()+baseValues.append_UrlParameters();
								try{boolean debugging = BaseValues.debugging;}catch (Exception e) {e.printStackTrace();}
								updateRecipeBundle.putString("url",url);
								updateRecipeBundle.putString("title",context.getString(R.string.convert));
								navController.J(R.id.webViewFragmentDestination, updateRecipeBundle,
										new r_2.a_2().b(android.R.anim.fade_in)
												.c(android.R.anim.fade_out).a());
							}
							else {
								Fragment fragment = new WebViewFragment();
								Bundle bundle = new Bundle();
								String url="";
								String base64 = new String(Base64.decode("aHR0cHM6Ly9jb29rYm9vay5haS9hc3Npc3RhbnQvY29udmVydGVyLnBocD9oaWRldG9vbGJhcj10cnVlJmJhY2tzdGFjaz10cnVlJmVuYWJsZWFwcGNhY2hlPXRydWU="
										, 0));
								url = base64+"&ing="+ URLEncoder.encode(ingredient, "UTF-8")+"&code="+recipe.getShortCode()+baseValues.append_UrlParameters();
								try{boolean debugging = BaseValues.debugging;}catch (Exception e) {e.printStackTrace();}
								bundle.putString("url",url);
								bundle.putString("title",context.getString(R.string.convert));
								fragment.setArguments(bundle);
								FragmentTransaction fragmentTransaction = fragmentManager.p();
								fragmentTransaction.t(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
								// The fragment tag and the back stack name are both "Convert".
								fragmentTransaction.s(R.id.frame_container, fragment, "Convert");
								fragmentTransaction.h("Convert");
								fragmentTransaction.i();
								Log.e("fragmenttransaction", "fragmenttransaction");
							}
							// Set only when navigation did not throw.
							converted = true;
							try {
								BaseValues.logAnalytics("Recipe interactions","Convert",recipe.getRecipeName()+" #"+recipe.getShortCode(),false);
							}catch (Exception e) { e.printStackTrace();}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return row;
		}
	}

}
