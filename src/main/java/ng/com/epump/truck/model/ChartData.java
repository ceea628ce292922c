/*
 * Public-field chart holder; nothing here fills or checks it.
 */
package ng.com.epump.truck.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChartData
{
        public ArrayList<String> Months;
    public HashMap<String, Object> Products;
    public String Start;
    public String End;
    public List<String> ProdName;
}
